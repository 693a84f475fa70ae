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
    // The page adapter last bound for each state, so that only the state in view plays.
    private val stateAdapters = HashMap<Int, TWXArticleRecyclerPageAdapter>()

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

    /** The page pauses: so does every bound state. */
    fun onPause() = stateAdapters.values.forEach { it.onPause() }

    /** The page is shown again: the state in view resumes. */
    fun onResume() {
        stateAdapters[maxOf(currentState, 0)]?.onResume()
    }

    /** The page is left: every bound state goes back to its start. */
    fun onReset(reset: Boolean, data: Any?) = stateAdapters.values.forEach { it.onReset(reset, data) }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // A sideways swipe on the multistate switches its state, not the pager's page.
        if (e.action == MotionEvent.ACTION_DOWN) TWXViewHelper.requestDisallowHorizontalViews(this, true)
        return super.onInterceptTouchEvent(e)
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        val state = (layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        if (state != NO_POSITION && state != currentState) {
            val shown = stateAdapters[currentState]?.isPageVisible == true
            currentState = state
            // Like the pages of an article: the state in view resumes (while the multistate is
            // shown), the others are reset.
            stateAdapters.forEach { (position, adapter) -> if (position != state) adapter.onReset(false, this) else if (shown) adapter.onResume() }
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
                // Only the state in view counts as shown; a neighbour resumes once it is scrolled to.
                .also { stateAdapters[position] = it; if (position == maxOf(currentState, 0)) it.onResume() }
            view.scale = scale
        }
    }
}
