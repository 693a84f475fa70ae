package com.allalin.pageslibrary.viewholders.base

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.util.Random
import kotlin.math.roundToInt

abstract class TWXBaseViewHolder<N : View>(val context: Context, val baseView: N) : RecyclerView.ViewHolder(baseView) {
    companion object {
        private const val IS_DEBUG_MODE = false

        private val random = Random()
    }

    /**
     * Multiplies dp by the display density and rounds to the nearest pixel. For example, 10 dp
     * at density 2.0 gives 20.0.
     */
    fun scaledPixel(dp: Int, context: Context): Int {
        return (dp * getDensity(context)).roundToInt()
    }

    fun scaledPixel(dp: Float, context: Context): Int {
        return (dp * getDensity(context)).roundToInt()
    }

    private fun getDensity(context: Context): Float {
        return context.resources.displayMetrics.density
    }
}
