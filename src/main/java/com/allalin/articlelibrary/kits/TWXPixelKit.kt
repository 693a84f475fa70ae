package com.allalin.articlelibrary.kits

import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import kotlin.math.roundToInt

/** Helper to scale pixels to the current device density. */
object TWXPixelKit {

    //region Private variables

    // Current device density.
    private var density = 0f

    //endregion

    //region Public methods

    /**
     * Calculates the sample size to decode an image with, based on the pre-determined options.
     * @param [options] Options to determine rescaling of image.
     * @param [reqWidth] Required width.
     * @param [reqHeight] Required height.
     * @return [Int] Power of two sample size.
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    /**
     * Convert raw/scaled pixel value to something the device can understand.
     * @param [deviceInt] Raw metric integer.
     * @param [context] Current application context.
     * @return [Int] Pixels result.
     */
    fun deviceToScaledPixel(deviceInt: Float, context: Context): Int {
        return (deviceInt / getDensity(context)).roundToInt()
    }

    /**
     * Gets current device density.
     * @param [context] Current application context.
     */
    fun getDensity(context: Context): Float {
        if (density == 0f) density = context.resources.displayMetrics.density

        return density
    }

    /**
     * Convert raw pixel value to something the device can understand.
     * @param [rawPixel] Raw pixel value.
     * @param [context] Current application context.
     * @return [Int] Pixels result.
     */
    fun scaledPixel(rawPixel: Int, context: Context): Int {
        return (rawPixel * getDensity(context)).roundToInt()
    }

    /**
     * Convert raw pixel value to something the device can understand.
     * @param [rawPixel] Raw pixel value.
     * @param [context] Current application context.
     * @return [Int] Pixels result.
     */
    fun scaledPixel(rawPixel: Float, context: Context): Int {
        return (rawPixel * getDensity(context)).roundToInt()
    }

    /**
     * Sets the scale margins of a margin layout.
     * @param [marginLayout] Margin layout params.
     * @param [left] Left margin.
     * @param [top] Top margin.
     * @param [right] Right margin.
     * @param [bottom] Bottom margin.
     * @param [context] Application context.
     */
    fun setScaledMargins(marginLayout: ViewGroup.MarginLayoutParams?, left: Float, top: Float, right: Float, bottom: Float, context: Context) {
        marginLayout?.apply {
            val scaledLeft = scaledPixel(left, context)
            val scaledTop = scaledPixel(top, context)
            val scaledRight = scaledPixel(right, context)
            val scaledBottom = scaledPixel(bottom, context)
            this.setMargins(scaledLeft, scaledTop, scaledRight, scaledBottom)
        }
    }

    /**
     * Sets the scale padding of a child view.
     * @param [view] The view to apply the padding.
     * @param [paddingLeft] Left padding.
     * @param [paddingTop] Top padding.
     * @param [paddingRight] Right padding.
     * @param [paddingBottom] Bottom padding.
     * @param [context] Application context.
     */
    fun setScaledPadding(view: View?, paddingLeft: Float, paddingTop: Float, paddingRight: Float, paddingBottom: Float, context: Context) {
        view?.apply {
            val scaledLeft = scaledPixel(paddingLeft, context)
            val scaledTop = scaledPixel(paddingTop, context)
            val scaledRight = scaledPixel(paddingRight, context)
            val scaledBottom = scaledPixel(paddingBottom, context)
            this.setPadding(scaledLeft, scaledTop, scaledRight, scaledBottom)
        }
    }

    //endregion

}
