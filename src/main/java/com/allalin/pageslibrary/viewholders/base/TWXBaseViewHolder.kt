package com.allalin.pageslibrary.viewholders.base

import a7.x6_2
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.g2_2
import java.util.Random

abstract class TWXBaseViewHolder<N : View>(val context: Context, val baseView: N) : g2_2(baseView) {
    companion object {
        private const val IS_DEBUG_MODE = false

        private val random = Random()
    }

    /**
     * Multiplies dp by the display density before passing the result to x6_2.c. For example, 10 dp
     * at density 2.0 gives 20.0.
     */
    fun scaledPixel(dp: Int, context: Context): Int {
        return x6_2.c(dp * getDensity(context))
    }

    fun scaledPixel(dp: Float, context: Context): Int {
        return x6_2.c(dp * getDensity(context))
    }

    private fun getDensity(context: Context): Float {
        return context.resources.displayMetrics.density
    }
}
