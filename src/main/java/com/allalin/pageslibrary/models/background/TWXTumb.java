/*
 * Element model that keeps a back-reference to its TWXMediaHolder and an unscaled start y, scaling
 * it only when read: a startY of 120.4 at scale 2.0 gives 240.8, which rounds to 241. Its
 * elevation is -1 whatever holder is passed.
 */
package com.allalin.pageslibrary.models.background;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.allalin.pageslibrary.models.TWXMediaHolder;
import com.allalin.pageslibrary.models.TWXTwixlElement;

public final class TWXTumb extends TWXTwixlElement {

    private TWXMediaHolder parent;
    private double startY;

    public TWXTumb(@Nullable String id, double x, double y, double width, double height) {
        super(id, x, y, width, height, false);
    }

    @Override
    public int getElevation(@NonNull TWXMediaHolder parent) {
        return -1;
    }

   @Nullable
    public final TWXMediaHolder getParent() {
        return this.parent;
    }

    public final void setParent(@Nullable TWXMediaHolder parent) {
        this.parent = parent;
    }

    public final int getStartY(double scale) {
        // Math.round yields a long; the cast to int wraps results outside the int range.
        return (int)Math.round(this.startY * scale);
    }

    public final void setStartY(double info) {
        this.startY = info;
    }
}
