/*
 * Search layout calculator that returns the one cell style given at construction for every
 * position and never asks to keep a position on screen.
 */
package com.allalin.articlelibrary.ui.collection.search.calculator

import android.content.Context
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.ui.collection.base.calculator.TWXNewBaseCalculator

class TWXNewSearchCalculator(
    context: Context,
    private val cellStyle: TWXIStyle?,
) : TWXNewBaseCalculator(context) {
    override fun getItemStyle(position: Int): TWXIStyle? = cellStyle

    override fun keepOnScreen(position: Int): Boolean = false
}
