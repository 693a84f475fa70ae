/*
 * Colour helpers that parse hex strings into ARGB ints, apply them to views with an alpha factor,
 * derive darker or random colours, judge lightness and build a three-state ColorStateList. The
 * parseColor overloads chain together: the string form resolves to an int or a fallback, and the
 * alpha forms then replace the alpha channel of that int.
 */
package com.allalin.articlelibrary.kits

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import java.util.Random

object TWXColorKit {
    private val rnd = Random()

    /**
     * Uses the weighted luma (0.299 R + 0.587 G + 0.114 B) / 255 and ignores alpha; for example,
     * pure red gives a darkness of 1 - 76.2/255, about 0.70, so it is not light.
     */
    fun colorIsLight(color: Int): Boolean {
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)

        val darkness = 1 - (0.299 * red + 0.587 * green + 0.114 * blue) / 255
        return darkness < 0.5
    }

    /**
     * Scales the HSV value by 0.8, so a value of 1.0 becomes 0.8; HSVToColor returns an opaque
     * colour, so any alpha is lost.
     */
    fun darkenColor(color: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        hsv[2] *= 0.8f
        return Color.HSVToColor(hsv)
    }

    /**
     * An empty string gives colour 0 (transparent) with alpha 255; otherwise colorAlpha is read as
     * 0 to 1, so 0.5 gives a background alpha of 127.
     */
    fun setBackgroundColor(view: View, cssColor: String, colorAlpha: Double) {
        view.setBackgroundColor(parseColor(cssColor))
        if (!TextUtils.isEmpty(cssColor))
            view.background.alpha = (255 * colorAlpha).toInt()
        else
            view.background.alpha = 255
    }

    /**
     * ColorStateList picks the first state set that matches, so the pressed entry must come before
     * enabled; each colour pairs with the state set at the same index.
     */
    fun setButtonColorTint(stateNormal: Int, stateSelected: Int, stateHighlighted: Int): ColorStateList {
        val colorStates = arrayOf(
            intArrayOf(android.R.attr.state_pressed), //pressed
            intArrayOf(android.R.attr.state_enabled), //enabled
            intArrayOf(-android.R.attr.state_enabled) //disabled
        )

        val colors = intArrayOf(
            stateHighlighted,
            stateNormal,
            stateSelected
        )

        return ColorStateList(colorStates, colors)
    }

    /**
     * Sets the alpha of the whole view, not just the text colour.
     */
    fun setTextColor(view: TextView, cssColor: String, colorAlpha: Double) {
        view.setTextColor(parseColor(cssColor))
        if (!TextUtils.isEmpty(cssColor))
            view.alpha = colorAlpha.toFloat()
        else
            view.alpha = 1.0f
    }

    fun parseCleanColor(color: String): String {
        // Remove every #
        return color.replace("#", "")
    }

    fun parseColor(color: String, alpha: Double): Int = parseColor(color, 0, alpha)

    /**
     * Replaces any alpha in color with 255 times alpha, truncated; for example, 0.5 gives 127.
     */
    fun parseColor(color: Int, alpha: Double): Int =
        Color.argb((255 * alpha).toInt(), Color.red(color), Color.green(color), Color.blue(color))

    /**
     * Adds a missing '#', so 'FF0000' parses the same as '#FF0000'; null, empty or unparseable
     * input returns fallback.
     */
    fun parseColor(color: String?, fallback: Int = 0): Int {
        var color = color
        if (color == null || color.length == 0)
            return fallback

        if (!color.startsWith("#", false))
            color = "#$color"

        if (color == "#0") // a plain "0" is shown as white
            color = "#FFFFFF"

        try {
            return Color.parseColor(color)
        } catch (e: Exception) {
            return fallback
        }
    }

    /**
     * Unparseable strings give fallback, whose RGB then receives the new alpha.
     */
    fun parseColor(color: String, fallback: Int, alpha: Double): Int = parseColor(parseColor(color, fallback), alpha)

    /**
     * Always fully opaque, with each RGB channel drawn uniformly from 0 to 255.
     */
    fun randomColor(): Int = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256))

}
