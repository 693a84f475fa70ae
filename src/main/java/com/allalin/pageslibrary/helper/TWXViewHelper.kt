package com.allalin.pageslibrary.helper

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/** Touch helpers for views nested in pagers: keep parents from taking over a gesture. */
object TWXViewHelper {

    /** Asks every parent of [view] to leave (or stop leaving) the touch events to it. */
    fun requestDissalowViews(view: View, disallow: Boolean) {
        view.parent?.requestDisallowInterceptTouchEvent(disallow)
    }

    /** Asks the horizontally scrolling parents of [view] (horizontal pagers, lists) to leave the touch events to it. */
    fun requestDisallowHorizontalViews(view: View, disallow: Boolean) {
        var parent = view.parent
        while (parent != null) {
            if (parent is RecyclerView && parent.layoutManager?.canScrollHorizontally() == true)
                parent.requestDisallowInterceptTouchEvent(disallow)
            parent = parent.parent
        }
    }

    /**
     * True when the move from (startX, startY) to the event is mostly sideways and longer than
     * [thresholdDp] dp.
     */
    fun isScrollingHorizontally(density: Float, startY: Float, startX: Float, event: MotionEvent, thresholdDp: Int): Boolean {
        val dx = abs(event.x - startX)
        val dy = abs(event.y - startY)
        return dx > thresholdDp * density && dx > dy
    }
}
