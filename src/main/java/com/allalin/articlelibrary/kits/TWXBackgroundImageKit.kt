/*
 * Loads an image file, scales and crops it to a view's size, and keeps the result in a map keyed
 * by path, screen orientation and tag. Later calls with the same key return the stored Drawable
 * without reading the file again. getDrawableFromPath drives the flow: it checks the map, then
 * reads the file, turns the Drawable into a Bitmap with drawableToBitmap and crops it with
 * aspectFillBitmap.
 */
package com.allalin.articlelibrary.kits

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.ThumbnailUtils
import com.allalin.articlelibrary.kits.core.TWXLogger

object TWXBackgroundImageKit {
    /**
     * Keys have the form path-orientation-tag; nothing in this object removes entries, and the
     * view size is not part of the key.
     */
    private val backgroundImages: HashMap<String, Drawable?> = HashMap()

    /**
     * ThumbnailUtils.extractThumbnail scales the source to cover targetW by targetH and crops the
     * centre, so the result is exactly the target size.
     */
    private fun aspectFillBitmap(source: Bitmap, targetW: Int, targetH: Int): Bitmap {
        return ThumbnailUtils.extractThumbnail(source, targetW, targetH)
    }


    /**
     * A BitmapDrawable that holds a bitmap is returned as is; any other drawable is drawn onto a
     * new ARGB_8888 bitmap. A null drawable throws at the !! check, and the caller's catch turns
     * that into a null result.
     */
    private fun drawableToBitmap(drawable: Drawable?): Bitmap {
        var bitmap: Bitmap? = null
        if (drawable is BitmapDrawable) {
            if (drawable.bitmap != null) {
                return drawable.bitmap
            }
        }
        drawable!!
        // Drawables without an intrinsic size, such as a plain colour, report -1, so a 1x1 bitmap
        // is used instead.
        bitmap = if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) // Single color bitmap will be created of 1x1 pixel
        } else {
            Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
        }
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    fun getDrawableFromPath(
        path: String,
        context: Context,
        tag: String,
        widthView: Int,
        heightView: Int
    ): Drawable? {
        try {
            val currentOrientation: String =
                path + "-" + context.resources.configuration.orientation + "-" + tag


            // Orientation is part of the key, so rotating the device loads and crops the image
            // again.
            if (backgroundImages.containsKey(currentOrientation)) {
                return backgroundImages[currentOrientation]
            }

            // A missing file stores nothing and returns null, so the file is checked again on the
            // next call.
            if (TWXFileKit.fileExists(path)) {
                val drawable: Drawable? = Drawable.createFromPath(path)
                val bitmap = drawableToBitmap(drawable)

                val s = aspectFillBitmap(bitmap, widthView.toInt(), heightView.toInt())
                val result = BitmapDrawable(context.resources, s)
                backgroundImages.put(currentOrientation, result)
                return result;
            }
        } catch (e: Exception) {
            TWXLogger.error("Failed to get background image from path: $path")
        }

        return null
    }
}
