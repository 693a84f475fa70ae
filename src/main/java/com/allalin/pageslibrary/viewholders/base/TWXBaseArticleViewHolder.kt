/*
 * Declares the lifecycle an article page view holder must supply: binding to a typed
 * TWXTwixlElement with its adapter, then unbinding, reset, rescale start and end, pause, resume,
 * destroy and background-loaded hooks; onBind alone defaults to doing nothing.
 */
package com.allalin.pageslibrary.viewholders.base

import android.content.Context
import android.view.View
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.TWXTwixlElement

abstract class TWXBaseArticleViewHolder<N : View, T : TWXTwixlElement>(context: Context, view: N) : TWXBaseViewHolder<N>(context, view) {
    abstract fun getId(): String
    open fun onBind(element: T, adapter: TWXArticleRecyclerPageAdapter?, showDebugInfo: Boolean) = Unit
    abstract fun onUnBind()
    abstract fun onReset(forceReset: Boolean, data: Any?)
    abstract fun onStartRescale()
    abstract fun onEndRescale()
    abstract fun onPause()
    abstract fun onResume()

    abstract fun onDestroy()

    abstract fun onBackgroundIsLoaded()
}
