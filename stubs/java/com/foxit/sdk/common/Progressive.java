// Stand-in for the Foxit PDF SDK (not available): a step-wise task, which this stand-in has always finished.
package com.foxit.sdk.common;

public class Progressive {
    public static final int e_ToBeContinued = 1;
    public static final int e_Finished = 2;

    public int resume() { return e_Finished; }
}
