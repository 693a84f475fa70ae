// Stand-in for the Foxit PDF SDK (not available): a point.
package com.foxit.sdk.common.fxcrt;

public class PointF {
    public float x, y;

    public PointF(float x, float y) {
        this.x = x; this.y = y;
    }
}
