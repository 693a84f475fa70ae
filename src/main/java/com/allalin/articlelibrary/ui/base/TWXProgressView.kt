package com.allalin.articlelibrary.ui.base

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * An indeterminate progress indicator whose bar colour the screens set (reload HUD, paywall).
 */
class TWXProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs) {

    init {
        isIndeterminate = true
    }

    fun setBarTintColor(color: Int) {
        indeterminateTintList = ColorStateList.valueOf(color)
    }
}
