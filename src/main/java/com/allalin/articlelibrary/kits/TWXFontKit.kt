/*
 * Loads typefaces from font files and keeps each one in an in-memory map keyed by path, so a given
 * file is read once and later calls return the same Typeface. Also exposes shared style values and
 * default font sizes.
 */
package com.allalin.articlelibrary.kits

import android.graphics.Typeface

import com.allalin.articlelibrary.kits.core.TWXLogger

object TWXFontKit {
    private val fonts = hashMapOf<String, Typeface>()
    const val K_DEFAULT_FONT_SIZE = 14f
    const val K_DEFAULT_TITLE_FONT_SIZE = 17f
    fun baseFontTypeFace() = Typeface.NORMAL
    fun boldBaseFontTypeFace() = Typeface.BOLD

    /**
     * A missing file or a load failure returns null, and failures are not cached, so the next call
     * tries the file again.
     */
    fun getFontFromPath(path: String): Typeface? {
        try {
            if (fonts[path] != null) {
                return fonts[path]
            }

            if (TWXFileKit.fileExists(path)) {
                val typeface = Typeface.createFromFile(path)
                fonts[path] = typeface

                return typeface
            }
        } catch (e: Exception) {
            TWXLogger.error("Failed to get font from path: $path")
        }

        return null
    }
}
