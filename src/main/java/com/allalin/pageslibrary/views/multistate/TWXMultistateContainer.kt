/*
 * A RelativeLayout that stacks a full-size TWXMultistateView under a horizontal bar of dot
 * indicators pinned to its bottom edge. setMultistate hands the model to the inner view, rebuilds
 * one dot per state, stores the active and inactive dot colours, and after layout shrinks and
 * centres the inner view with margins. The inner view reports page changes back through onNewPage,
 * which repaints the dots using the colours stored by setMultistate. Until setMultistate has run,
 * both colours are 0, so repainted dots are transparent.
 */
package com.allalin.pageslibrary.views.multistate

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.RecyclerView

import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.TWXMultistate
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.views.viewpager.TWXViewPager

import kotlin.math.floor

class TWXMultistateContainer @JvmOverloads constructor(
	context: Context?,
	launcher: ActivityResultLauncher<Intent>,
	onAnalyticEventListener: TWXCallbackAnalyticEvent,
	twxWebViewListener: TWXWebViewListener,
	viewPager2Listener: TWXViewPager.OnViewPager2Listener,
	fileContentRepositoryName: String,
	fileFontRepositoryName: String,
	isRemoteFont: Boolean
) : RelativeLayout(context), TWXMultistateView.OnNewPageListener {

	private val indicatorBar = LinearLayout(context)
	private var activeColor: Int = 0
	private var inactiveColor: Int = 0
	/**
	 * The non-null assertion throws if the constructor was given a null context.
	 */
	val multistateView: TWXMultistateView = TWXMultistateView(
			context!!,
			launcher,
			onAnalyticEventListener,
			twxWebViewListener,
			viewPager2Listener,
			fileContentRepositoryName,
			fileFontRepositoryName,
			isRemoteFont
		)

	init {
		indicatorBar.gravity = Gravity.CENTER
		indicatorBar.orientation = LinearLayout.HORIZONTAL
		// Registers this container so page changes in the inner view reach onNewPage.
		multistateView.setNewPageListener(this)

		// The bar spans the full width at a fixed resource height. It is added after the inner
		// view, so it is drawn on top of it.
		val indicatorHeightPixelSize = resources.getDimensionPixelSize(R.dimen.indicator_height)
		val layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, indicatorHeightPixelSize)
		layoutParams.addRule(ALIGN_PARENT_BOTTOM)
		addView(
			multistateView,
			LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
			)
		)
		addView(indicatorBar, layoutParams)
	}

	/**
	 * A missing "#" is added, so "FF0000" becomes "#FF0000" (opaque red). Null, empty or
	 * unparseable input yields 0, which is fully transparent.
	 */
	private fun parseColor(colorString: String?): Int {
		if (TextUtils.isEmpty(colorString)) {
			return 0
		}
		var newColorString =
			if (colorString!!.startsWith("#", false)) colorString else "#$colorString"
		if (newColorString == "#0") {
			newColorString = "#FFFFFF"
		}
		return try {
			Color.parseColor(newColorString)
		} catch (e: Exception) {
			0
		}
	}

	/**
	 * Keeps the RGB of the one-argument parse and replaces its alpha with _alpha times 255,
	 * truncated, so 0.5 gives 127. An empty colour still yields black at that alpha.
	 */
	private fun parseColor(colorString: String?, _alpha: Double): Int {
		try {
			val color = parseColor(colorString)
			val red = Color.red(color)
			val green = Color.green(color)
			val blue = Color.blue(color)
			val alpha = (_alpha * 255).toInt()
			return Color.argb(alpha, red, green, blue)
		} catch (e: Exception) {
		}
		return Color.argb(0, 0, 0, 0)
	}

	/**
	 * Child i is the dot for state i because dots are added in state order. An index with no
	 * matching dot leaves every dot inactive.
	 */
	override fun onNewPage(newIndex: Int) {
		val length = indicatorBar.childCount
		for (i in 0 until length) {
			val view = indicatorBar.getChildAt(i)
			// Check if the view is an ImageView
			if (view is ImageView) {

				val cornerSize = resources.getDimensionPixelSize(R.dimen.dot_diameter)
				val drawable = ShapeDrawable(OvalShape())
				drawable.intrinsicHeight = cornerSize
				drawable.intrinsicWidth = cornerSize
				if (newIndex == i) {
					drawable.paint.color = activeColor
				} else {
					drawable.paint.color = inactiveColor
				}
				view.setImageDrawable(drawable)
			}
		}
	}

	fun setMultistate(
		multistate: TWXMultistate,
		listener: TWXArticleRecyclerPageAdapter.AdapterListener?,
		articleId: Int,
		scale: Double
	) {
		multistateView.setMultistate(multistate, listener, articleId)
		multistateView.setScale(scale)
		val scrollViewIndicatorOpacity = multistate.scrollViewIndicatorOpacity
		// Posted so that width and height hold measured values. For example, a width of 1000 and a
		// state width of 300 give remainder 100 and margins (3-1)*300+100 = 700, so each side gets
		// 350 and the view is centred. A state wider than the container gives negative margins
		// that centre the overflow.
		post {
			try {
				val widthRemainder: Int = width % multistate.getWidth(scale)
				val horizontalMargins: Int =
					(floor(width.toDouble() / multistate.getWidth(scale)).toInt() - 1) * multistate.getWidth(
						scale
					) + widthRemainder
				val heightRemainder: Int =
					height % multistate.getHeight(scale)
				val verticalMargins: Int =
					(floor(height.toDouble() / multistate.getHeight(scale)).toInt() - 1) * multistate.getHeight(
						scale
					) + heightRemainder
				val layoutParams: LayoutParams = LayoutParams(
					multistate.getWidth(scale),
					multistate.getHeight(scale)
				)
				layoutParams.bottomMargin = verticalMargins / 2
				layoutParams.topMargin = verticalMargins / 2
				layoutParams.leftMargin = horizontalMargins / 2
				layoutParams.rightMargin = horizontalMargins / 2
				multistateView.setLayoutParams(layoutParams)
			} catch (e: Exception) {
				Log.e(this.javaClass.name, e.message!!)
			}
		}
		// These colours are set before the posted block runs, and onNewPage reads them later.
		inactiveColor =
			parseColor(multistate.scrollViewIndicatorInactiveColor)
		activeColor =
			parseColor(multistate.scrollViewIndicatorActiveColor)
		indicatorBar.setBackgroundColor(
			parseColor(
				multistate.scrollViewIndicatorBackgroundColor,
				scrollViewIndicatorOpacity
			)
		)
		// Clears old dots so that repeated calls do not add extra ones.
		indicatorBar.removeAllViews()
		if (multistate.isShowScrollViewIndicator) {
			val size = multistate.states.size
			for (i in 0 until size) {
				val view = ImageView(context)
				// Each dot is a fixed-size oval that starts in the inactive colour, with the same
				// padding on all four sides.
				view.setLayerType(LAYER_TYPE_NONE, null)
				val dotSize = resources.getDimensionPixelSize(R.dimen.dot_diameter)
				val drawable = ShapeDrawable(OvalShape())
				drawable.paint.color = inactiveColor
				drawable.intrinsicHeight = dotSize
				drawable.intrinsicWidth = dotSize
				view.setImageDrawable(drawable)
				val lp = LinearLayout.LayoutParams(dotSize, dotSize)
				lp.leftMargin =
					resources.getDimensionPixelSize(R.dimen.padding_indicator)
				lp.rightMargin =
					resources.getDimensionPixelSize(R.dimen.padding_indicator)
				lp.bottomMargin =
					resources.getDimensionPixelSize(R.dimen.padding_indicator)
				lp.topMargin =
					resources.getDimensionPixelSize(R.dimen.padding_indicator)
				indicatorBar.addView(view, lp)
			}
			indicatorBar.visibility = VISIBLE
		} else {
			indicatorBar.visibility = GONE
		}
	}

	/**
	 * Forwarded so the inner view can share recycled item views with other pages.
	 */
	fun setRecycledViewPool(recycledViewPool: RecyclerView.RecycledViewPool?) {
		multistateView.setRecycledViewPool(recycledViewPool)
	}
}
