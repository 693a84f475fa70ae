/*
 * Stacks a RecyclerView, a centred progress spinner and, when built with the secondary
 * constructor, an error/empty view in one RelativeLayout, and drives them for four content modes:
 * a single collection, downloaded items, free items and search results. Each configure method
 * creates its adapter on first use, or, for a single collection, also when forced. It then calls
 * setLayoutManager to apply the collection style (background, padding, scroll direction, divider
 * spacing) before passing data to the adapter. The downloaded and free modes report a completion
 * text, which is posted to the main thread and can switch on the empty view with a message. The
 * last applied style is kept so applyBottomInset can re-pad the list later.
 */
package com.allalin.articlelibrary.ui.collection

import android.content.Intent
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXBackgroundImageKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.collection.base.decoration.TWXItemDivider
import com.allalin.articlelibrary.ui.collection.browse.adapter.TWXCollectionViewLayoutAdapter
import com.allalin.articlelibrary.ui.collection.downloads.adapter.TWXDownloadCollectionsViewLayoutAdapter
import com.allalin.articlelibrary.ui.collection.library.adapter.TWXFreeCollectionsViewLayoutAdapter
import com.allalin.articlelibrary.ui.collection.search.adapter.TWXSearchViewLayoutAdapter
import com.allalin.articlelibrary.ui.error.TWXErrorWithButtonView
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * tag and launcher are passed unchanged to every adapter this view creates, and tag is also passed
 * to background image loading.
 */
open class TWXCollectionView(private val tag: String, val activity: AppCompatActivity, private val launcher : ActivityResultLauncher<Intent>) : RelativeLayout(activity) {

	/**
	 * Inflated with attachToRoot false, so the list is attached only by the addView call in init,
	 * with match-parent params.
	 */
	val layout: RecyclerView = LayoutInflater.from(activity).inflate(R.layout.vertical_recycler_view, this, false) as RecyclerView
	private val progressBar: ProgressBar
	/**
	 * Stays null unless the secondary constructor builds it; most callers reach it through safe
	 * calls, so those calls do nothing without it.
	 */
	var emptyView: TWXErrorWithButtonView? = null
	/**
	 * Created by setLayoutManager and replaced only when the style's scroll direction changes.
	 */
	private var manager: TWXFreeFlowLayoutManager? = null
	var adapter: TWXBaseCollectionAdapter? = null
	/**
	 * Last style applied by setLayoutManager; compared there for scroll direction and reused by
	 * applyBottomInset.
	 */
	private var style: TWXCollectionStyle? = null
	private var hdecoration: TWXItemDivider? = null
	private var vdecoration: TWXItemDivider? = null
	/**
	 * Added to the style's bottom padding whenever spacing is applied.
	 */
	private var bottomInsetPx: Int = 0
	/**
	 * Kept so the previous background listener can be removed before a new one is added.
	 */
	private var backgroundLayoutListener: View.OnLayoutChangeListener? = null

	//Main constructor to create the view
	init {
		val layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		// With no item animator, adapter changes appear without animation.
		layout.itemAnimator = null
		layout.contentDescription = resources.getString(R.string.recycler_view)
		this.addView(layout, layoutParams)

		// The spinner is 50 scaled pixels square and is added after the list, so it draws on top
		// of it.
		val params = LayoutParams(TWXPixelKit.scaledPixel(50f, activity), TWXPixelKit.scaledPixel(50f, activity))
		params.addRule(CENTER_IN_PARENT)
		progressBar = ProgressBar(activity)
		progressBar.contentDescription = resources.getString(R.string.progress_bar)
		this.addView(progressBar, params)
	}

	fun configureWithCollection(context: Context?,
	                            project: TWXProject?,
	                            collection: TWXCollection?,
	                            style: TWXCollectionStyle?,
	                            listener: TWXBaseCollectionAdapter.CollectionAdapterListener?,
	                            twxWebViewListener: TWXWebViewListener,
	            force: Boolean) {

		// force replaces an existing adapter; the cast below expects the adapter to be a
		// TWXCollectionViewLayoutAdapter.
		if (this.adapter == null || force) {
			this.adapter = TWXCollectionViewLayoutAdapter(this.tag, project, context, listener, twxWebViewListener, this.launcher)
			layout.adapter = adapter
		}

		this.emptyView?.configureWithCollection(project, style)
		this.setLayoutManager(context, style)

		// With no project the adapter receives an empty token.
		val token: String = if (project != null){
			project.entitlementTokenValue
		} else {
			""
		}
		(adapter as TWXCollectionViewLayoutAdapter).updateCollectionAndStyle(collection, style, token)
	}

	fun configureWithDownloadedCollections(context: Context?,
	                                       project: TWXProject,
	                                       collectionStyle: TWXCollectionStyle?,
	                                       style: TWXIStyle?,
	                                       listener: TWXBaseCollectionAdapter.CollectionAdapterListener?,
	                                       twxWebViewListener: TWXWebViewListener) {

		if (this.adapter == null) {
			this.adapter = TWXDownloadCollectionsViewLayoutAdapter(this.tag, project, context, listener, twxWebViewListener, this.launcher)
			this.layout.adapter = this.adapter
		}

		this.emptyView?.configureWithCollection(project, collectionStyle)
		this.setLayoutManager(context, collectionStyle)

		(this.adapter as TWXDownloadCollectionsViewLayoutAdapter).updateCollectionAndStyle(collectionStyle, style, project.entitlementToken, object : TWXCallbackCompletion {
			// The completion may arrive off the main thread, so view changes are posted to the
			// main looper.
			override fun complete(text: String?) {
				Handler(Looper.getMainLooper()).post { DownloadedCompletion.handleCompletion(this@TWXCollectionView, text) }
			}
		})
	}

	fun configureWithError(errorTitle: Int, errorBody: Int, errorButton: Int) {
		this.emptyView?.configureWithError(resources.getString(errorTitle), resources.getString(errorBody), resources.getString(errorButton))
	}

	fun configureWithErrorTopMessage(errorMessage: Int) {
		this.emptyView?.configureWithErrorTopMessage(resources.getString(errorMessage))
	}

	fun configureWithFreeCollections(context: Context?,
	                                 project: TWXProject,
	                                 collectionStyle: TWXCollectionStyle?,
	                                 style: TWXIStyle?,
	                                 listener: TWXBaseCollectionAdapter.CollectionAdapterListener?,
	                                 twxWebViewListener: TWXWebViewListener) {

		if (this.adapter == null) {
			this.adapter = TWXFreeCollectionsViewLayoutAdapter(this.tag, project, context, listener, twxWebViewListener, this.launcher)
			this.layout.adapter = this.adapter
		}

		this.emptyView?.configureWithCollection(project, collectionStyle)
		this.setLayoutManager(context, collectionStyle)

		(this.adapter as TWXFreeCollectionsViewLayoutAdapter).updateCollectionAndStyle(collectionStyle, style, project.entitlementToken, object : TWXCallbackCompletion {
			override fun complete(text: String?) {
				Handler(Looper.getMainLooper()).post { FreeCompletion.handleCompletion(this@TWXCollectionView, text) }
			}
		})
	}

	fun displayEmptyView(){ this.emptyView?.visibility = View.VISIBLE }

	fun hideLoading(){ this.progressBar.visibility = View.GONE }

	/**
	 * Nothing changes when hasContent is false. For example, size 3 with hasContent true shows the
	 * list, while size 0 with hasContent true shows the empty view instead.
	 */
	fun onSizeResize(size: Int, hasContent: Boolean) {
		if (size > 0) {
			if (hasContent) {
				this.layout.visibility = View.VISIBLE
				this.progressBar.visibility = View.GONE
				this.emptyView?.visibility = View.INVISIBLE
			}
		} else {
			if (hasContent) {
				this.layout.visibility = View.INVISIBLE
				this.progressBar.visibility = View.GONE
				this.emptyView?.visibility = View.VISIBLE
			}
		}
	}

	fun refresh() {
		// Debug drawing is on only when the host activity is a TWXBaseCollectionActivity with
		// isShowDebugInfo set.
		val showDebugInfo = (activity is TWXBaseCollectionActivity) && activity.isShowDebugInfo

		hdecoration?.isDraw = showDebugInfo
		vdecoration?.isDraw = showDebugInfo

		this.adapter?.refresh()
	}

	/**
	 * Search uses the same pattern as the configure methods: the adapter is created once with the
	 * callback, then restyled and given the new key.
	 */
	fun search(context: Context?, collectionStyle: TWXCollectionStyle?, project: TWXProject?, style: TWXIStyle?, searchKey: String?, listener: TWXBaseCollectionAdapter.CollectionAdapterListener?, twxWebViewListener: TWXWebViewListener, callback: TWXCallback): Unit = run {
		if (this.adapter == null) {
			this.adapter = TWXSearchViewLayoutAdapter(tag, project, context, listener, twxWebViewListener, this.launcher, callback)
			layout.adapter = adapter
		}

		emptyView?.configureWithCollection(project, collectionStyle)
		setLayoutManager(context, collectionStyle)

		(adapter as TWXSearchViewLayoutAdapter).search(collectionStyle, style, searchKey)
	}

	/**
	 * A null style returns at once and leaves the manager, decorations and backgrounds as they
	 * were.
	 */
	fun setLayoutManager(context: Context?, style: TWXCollectionStyle?) {
		if (style == null) { return }
		val showDebugInfo = (activity is TWXBaseCollectionActivity) && activity.isShowDebugInfo
		// The background work is dispatched to the main thread, so it can run after the rest of
		// this method has returned.
		CoroutineScope(Dispatchers.Main).launch {
			if (showDebugInfo) {
				// In debug mode each call gives the list a random translucent colour.
				layout.setBackgroundColor(Color.argb(80, random.nextInt(255), random.nextInt(255), random.nextInt(255)))
			} else {
				// Removing the old listener first keeps repeated calls from stacking several
				// background loaders.
				backgroundLayoutListener?.let { layout.removeOnLayoutChangeListener(it) }
				backgroundLayoutListener = null
				if (style.backgroundImage != null) {
					// On every layout change the image is reloaded at the list's current width and
					// height and set on both this view and the list.
					backgroundLayoutListener = View.OnLayoutChangeListener { v, L, T, R, B, oL, oT, oR, oB ->
						val bg = TWXBackgroundImageKit.getDrawableFromPath(TWXFileKit.backgroundImagesPath(context!!) + "/" + style.backgroundImage, context, tag, layout.width, layout.height)
						background = bg
						layout.background = bg
					}
					layout.addOnLayoutChangeListener(backgroundLayoutListener)
				}
				// The colour is set immediately; if an image listener was added, its drawable
				// replaces this background at the next layout pass.
				if (style.backgroundColor == null) {
					layout.setBackgroundColor(Color.WHITE)
					setBackgroundColor(Color.WHITE)
				} else {
					setBackgroundColor(TWXColorKit.parseColor(style.backgroundColor))
					layout.setBackgroundColor(TWXColorKit.parseColor(style.backgroundColor))
				}
			}
		}

		emptyView!!.setForegroundTextColor(TWXColorKit.parseColor(style.textColor))

		// The manager is kept only when one exists and the scroll direction matches the previous
		// style; for example, going from "vertical" to "horizontal" builds a new manager.
		val sameStyle = this.manager != null && this.style != null && style.scrollDirection == this.style!!.scrollDirection
		if (!sameStyle) {
			// "horizontal" selects SCROLL_HORIZONTAL. Any other value, including null, selects
			// SCROLL_VERTICAL.
			if (style.scrollDirection == "horizontal") {
				manager = TWXFreeFlowLayoutManager(TWXFreeFlowLayoutManager.SCROLL_HORIZONTAL, context!!)
			} else {
				manager = TWXFreeFlowLayoutManager(TWXFreeFlowLayoutManager.SCROLL_VERTICAL, context!!)
			}
			layout.layoutManager = manager!!
		}
		// Padding is recomputed on every call and the bottom inset is added to the bottom value.
		manager!!.setSpacing(
			TWXPixelKit.scaledPixel(style.paddingTop, context!!),
			TWXPixelKit.scaledPixel(style.paddingBottom, context) + bottomInsetPx,
			TWXPixelKit.scaledPixel(style.paddingLeft, context),
			TWXPixelKit.scaledPixel(style.paddingRight, context))

		this.layout.isHorizontalScrollBarEnabled = style.showScrollbars
		this.layout.isVerticalScrollBarEnabled = style.showScrollbars

		// The two spacings swap with the scroll direction: for a vertical list with
		// spacingHorizontal 8 and spacingVertical 4, horizontalSpacing is 4 and verticalSpacing is
		// 8.
		val horizontalSpacing = if (manager!!.canScrollHorizontally()) style.spacingHorizontal else style.spacingVertical
		val verticalSpacing = if (manager!!.canScrollHorizontally()) style.spacingVertical else style.spacingHorizontal

		// Each decoration is created and added only once; the lines below refresh its size, debug
		// drawing and column count on every call.
		if (this.hdecoration == null) {
			this.hdecoration = TWXItemDivider(TWXItemDivider.VERTICAL_DIVIDER, TWXPixelKit.scaledPixel(verticalSpacing.toFloat(), context), Color.argb(125, 0, 255, 255), showDebugInfo)
			layout.addItemDecoration(hdecoration!!)
		}
		if (this.vdecoration == null) {
			this.vdecoration = TWXItemDivider(TWXItemDivider.HORIZONTAL_DIVIDER, TWXPixelKit.scaledPixel(horizontalSpacing.toFloat(), context), Color.argb(125, 255, 255, 0), showDebugInfo)
			layout.addItemDecoration(vdecoration!!)
		}
		vdecoration!!.value = TWXPixelKit.scaledPixel(horizontalSpacing.toFloat(), context)
		vdecoration!!.isDraw = showDebugInfo
		vdecoration!!.maxDifference = style.numberOfColumns

		hdecoration!!.value = TWXPixelKit.scaledPixel(verticalSpacing.toFloat(), context)
		hdecoration!!.isDraw = showDebugInfo
		hdecoration!!.maxDifference = style.numberOfColumns

		// Stored last, so the scroll-direction check above compares against the previous style.
		this.style = style
	}

	fun setUpEmptyView(project: TWXProject?, style: TWXCollectionStyle?) {
		emptyView?.configureWithCollection(project, style)
	}

	fun showLoading() { progressBar.visibility = View.VISIBLE }

	/**
	 * The marker is compared ignoring case, and a null text never matches it.
	 */
	private object DownloadedCompletion {
		fun handleCompletion(view: TWXCollectionView, text: String?) {
			// Loading is hidden on every completion, whether or not anything was found.
			view.hideLoading()
			if (text.equals("NOTHING DOWNLOADED", ignoreCase = true)) {
				view.displayEmptyView()
				view.configureWithErrorTopMessage(R.string.contentitems_nothing_downloaded)
			}
		}
	}

	private object FreeCompletion {
		fun handleCompletion(view: TWXCollectionView, text: String?) {
			// Same flow as DownloadedCompletion, but with the free marker and the not-found
			// message.
			view.hideLoading()
			if (text.equals("NOTHING FREE", ignoreCase = true)) {
				view.displayEmptyView()
				view.configureWithErrorTopMessage(R.string.contentitems_nothing_found)
			}
		}
	}

	/**
	 * The style is applied even when contentItem is null; only the item update is skipped.
	 */
	fun updateContentItemInCollection(context: Context?, project: TWXProject?, contentItem: TWXContentItem?, style: TWXCollectionStyle?, listener: TWXBaseCollectionAdapter.CollectionAdapterListener?, twxWebViewListener: TWXWebViewListener) {
		if (adapter == null) {
			adapter = TWXCollectionViewLayoutAdapter(tag, project, context, listener, twxWebViewListener, launcher)
			layout.adapter = adapter
		}
		setLayoutManager(context, style)
		if (contentItem != null) {
			(adapter as TWXCollectionViewLayoutAdapter).updateContentItem(contentItem)
		}
	}

	/**
	 * Adapter position of the first attached child, or 0 when the list has no children or no
	 * layout manager; the getter never reads the stored value.
	 */
	var currentItem: Int = 0
		get() {
			return if (layout.childCount > 0) {
				val cellView = layout.getChildAt(0)
				layout.layoutManager?.getPosition(cellView) ?: 0
			} else {
				0
			}
		}

	/**
	 * The empty view is added after the list and spinner, so it draws above both; it starts
	 * transparent and invisible.
	 */
	constructor(tag: String, activity: AppCompatActivity, launcher: ActivityResultLauncher<Intent>, errorTitle: Int, errorBody: Int, errorButton: Int, callback: TWXCallback?) : this(tag, activity, launcher) {
		val emptyViewParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		this.emptyView = TWXErrorWithButtonView(activity, errorTitle, errorBody, errorButton, callback)
		this.emptyView!!.setBackgroundColor(Color.TRANSPARENT)
		this.emptyView!!.visibility = View.INVISIBLE
		this.contentDescription = context.getString(R.string.collection_view)
		this.addView(emptyView, emptyViewParams)
	}

	fun applyBottomInset(bottomInsetPx: Int) {
		// Only a changed inset is applied. With no style yet, the value is stored and used by the
		// next setLayoutManager call.
		if (this.bottomInsetPx != bottomInsetPx) {
			this.bottomInsetPx = bottomInsetPx
			style?.let { applySpacingWithInset(it) }
		}
	}

	/**
	 * Matches the setSpacing call in setLayoutManager and does nothing while no manager exists.
	 */
	private fun applySpacingWithInset(style: TWXCollectionStyle) {
		manager?.setSpacing(
			TWXPixelKit.scaledPixel(style.paddingTop, context),
			TWXPixelKit.scaledPixel(style.paddingBottom, context) + bottomInsetPx,
			TWXPixelKit.scaledPixel(style.paddingLeft, context),
			TWXPixelKit.scaledPixel(style.paddingRight, context)
		)
	}

	companion object {
		/**
		 * Shared by all instances and used only for the debug background colours.
		 */
		internal val random: Random = Random()
	}

}
