/*
 * Fits the image so it covers the whole view, centred across and aligned to the top, so only the
 * bottom, or the sides equally, are cut off. The image matrix is recalculated each time the view's
 * frame is set.
 */
package com.allalin.articlelibrary.ui.base

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that fills its width and keeps the top of the image (TOC menu thumbnails).
 */
class TWXTopCropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    init {
        scaleType = ScaleType.MATRIX
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val drawable = drawable
        // Drawables without a size of their own keep their old matrix, and dividing by zero is
        // avoided.
        if (drawable != null && drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
            val width = (r - l).toFloat()
            val height = (b - t).toFloat()
            // The larger ratio makes the image cover the view. Example: a 200×100 view and a
            // 100×100 image give scales 2 and 1. The scale is 2, the image becomes 200×200, the
            // shift is 0 and the bottom 100 px are cut off.
            val scale = maxOf(width / drawable.intrinsicWidth, height / drawable.intrinsicHeight)
            val matrix = Matrix()
            matrix.setScale(scale, scale)
            // The shift across centres the image. Example: a 100×200 view with a 100×100 image
            // gives scale 2, and the shift is (100−200)/2 = −50, so 50 px are cut from each side
            // while the top stays.
            matrix.postTranslate((width - drawable.intrinsicWidth * scale) / 2f, 0f)
            imageMatrix = matrix
        }
        return super.setFrame(l, t, r, b)
    }
}
