/*
 * Captures a running activity for a test: png draws the window's decor view into a bitmap and
 * writes it as a PNG under target/screenshots, and visibleTexts walks the view tree depth first,
 * collecting the text of every shown TextView.
 */
package com.allalin.articlelibrary

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.io.FileOutputStream

/** Looks at a running activity like a person would: a PNG of its window and its visible texts. */
object Screens {
    fun png(activity: Activity, name: String): File {
        val root = activity.window.decorView
        // coerceAtLeast(1) keeps createBitmap from rejecting a zero width or height when the
        // window has not been laid out yet.
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val out = File("target/screenshots/$name.png").absoluteFile
        out.parentFile.mkdirs()
        FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return out
    }

    fun visibleTexts(v: View, out: MutableList<String> = mutableListOf()): List<String> {
        // Returning before the children are visited skips the whole subtree of a view that is not
        // shown.
        if (!v.isShown) return out
        if (v is TextView && v.text.isNotEmpty()) out += v.text.toString()
        if (v is ViewGroup) for (i in 0 until v.childCount) visibleTexts(v.getChildAt(i), out)
        return out
    }
}
