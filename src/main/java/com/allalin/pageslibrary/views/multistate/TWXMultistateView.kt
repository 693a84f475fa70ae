package com.allalin.pageslibrary.views.multistate

import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.helper.TWXViewHelper
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.models.TWXMultistate
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.views.recyclerview.TWXPageCollectionView
import com.allalin.pageslibrary.views.viewpager.TWXViewPager

/**
 * The states of a multistate side by side, one at a time in view; a swipe snaps to the next
 * state. Each state is shown like a page, with its own elements.
 */
class TWXMultistateView(
    context: Context,
    private val launcher: ActivityResultLauncher<Intent>,
    private val onAnalyticEventListener: TWXCallbackAnalyticEvent,
    private val twxWebViewListener: TWXWebViewListener,
    private val viewPager2Listener: TWXViewPager.OnViewPager2Listener,
    private val fileContentRepositoryName: String,
    private val fileFontRepositoryName: String,
    @Suppress("unused") private val isRemoteFont: Boolean
) : RecyclerView(context) {

    interface OnNewPageListener {
        fun onNewPage(newIndex: Int)
    }

    private var newPageListener: OnNewPageListener? = null
    private var multistate: TWXMultistate? = null
    private var listener: TWXArticleRecyclerPageAdapter.AdapterListener? = null
    private var articleId = 0
    private var scale = 1.0
    private var currentState = -1

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        PagerSnapHelper().attachToRecyclerView(this)
        adapter = StatesAdapter()
    }

    fun setNewPageListener(listener: OnNewPageListener?) {
        newPageListener = listener
    }

    fun setMultistate(multistate: TWXMultistate, listener: TWXArticleRecyclerPageAdapter.AdapterListener?, articleId: Int) {
        this.multistate = multistate
        this.listener = listener
        this.articleId = articleId
        currentState = -1
        adapter?.notifyDataSetChanged()
    }

    fun setScale(scale: Double) {
        this.scale = scale
        adapter?.notifyDataSetChanged()
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // A sideways swipe on the multistate switches its state, not the pager's page.
        if (e.action == MotionEvent.ACTION_DOWN) TWXViewHelper.requestDisallowHorizontalViews(this, true)
        return super.onInterceptTouchEvent(e)
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        val state = (layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        if (state != NO_POSITION && state != currentState) {
            currentState = state
            newPageListener?.onNewPage(state)
        }
    }

    private inner class StatesAdapter : Adapter<ViewHolder>() {
        override fun getItemCount(): Int = multistate?.states?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = TWXPageCollectionView(context, null, viewPager2Listener)
            view.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            view.scrollDirection = TWXFreeFlowLayoutManager.SCROLL_NONE
            return object : ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val view = holder.itemView as TWXPageCollectionView
            view.adapter = TWXArticleRecyclerPageAdapter(context, launcher, multistate!!.states[position], listener!!, articleId,
                onAnalyticEventListener, twxWebViewListener, viewPager2Listener, fileContentRepositoryName, fileFontRepositoryName, false)
                // A state is laid out only while its multistate is on screen, so it counts as shown.
                .also { it.onResume() }
            view.scale = scale
        }
    }
}
