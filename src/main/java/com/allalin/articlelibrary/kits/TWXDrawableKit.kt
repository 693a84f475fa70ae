package com.allalin.articlelibrary.kits

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

/** Tints drawables in place; each is mutated first, so others from the same resource keep their colour. */
object TWXDrawableKit {

    fun setTintColor(drawable: Drawable?, color: Int) {
        if (drawable != null) DrawableCompat.setTint(drawable.mutate(), color)
    }

    /** Paints the drawable's shape in [color] with a SRC_IN colour filter. */
    fun setTintColorSrcIn(drawable: Drawable?, color: Int) {
        drawable?.mutate()?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
}
