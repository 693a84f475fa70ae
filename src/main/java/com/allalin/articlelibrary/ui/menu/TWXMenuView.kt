/*
 * A drawer menu built on TWXCollectionView: a full-size list area with a bottom bar whose left,
 * centre and right slots hold buttons. configureMenuView loads the project's hamburger-menu
 * collection and its style through TWXDatabaseHelper. On the result it sizes the drawer and
 * restyles the bottom bar. It creates the TWXCollectionViewLayoutAdapter once and pushes the
 * collection and style into it. Button taps and the reload callback go to whichever of five
 * activity types hosts the menu, as a launchAction string. On attach, the top padding is raised to
 * the display cutout's safe inset.
 */
package com.allalin.articlelibrary.ui.menu

import android.content.Intent
import android.content.Context
import android.content.res.Resources
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.drawerlayout.widget.DrawerLayout

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import com.allalin.articlelibrary.ui.activities.collection.downloads.TWXDownloadsActivity
import com.allalin.articlelibrary.ui.activities.collection.library.TWXLibraryActivity
import com.allalin.articlelibrary.ui.activities.collection.search.TWXSearchActivity
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.articlelibrary.ui.collection.TWXCollectionView
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.collection.browse.adapter.TWXCollectionViewLayoutAdapter
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener

import androidx.activity.result.ActivityResultLauncher

import androidx.appcompat.app.AppCompatActivity

class TWXMenuView : TWXCollectionView {

	/**
	 * Full-width strip pinned to the bottom; only its background colour is set, while the buttons
	 * live in the three slot layouts laid over it.
	 */
	private val bottomBar: LinearLayout
	private val bottomBarLeft: LinearLayout
	private val bottomBarCenter: LinearLayout
	private val bottomBarRight: LinearLayout

	/**
	 * Compared with the incoming project in onResult to decide whether the empty view and bottom
	 * bar are restyled; while it is null the restyle runs.
	 */
	private var myProject: TWXProject? = null

	/**
	 * Passed to the superclass here and later to the adapter built in onResult.
	 */
	private val launcher: ActivityResultLauncher<Intent>

	private val twxWebViewListener: TWXWebViewListener

	/**
	 * The callback handed to the superclass asks the host to reload through launchAction; a host
	 * that is none of the five listed types gets no action. activity!! throws when no activity is
	 * passed.
	 */
	constructor(activity: AppCompatActivity?, launcher: ActivityResultLauncher<Intent>, type: String, project: TWXProject, twxWebViewListener: TWXWebViewListener) : super("menu", activity!!, launcher, R.string.empty, R.string.error_view_nothing_here, R.string.empty, object : TWXCallback {
		override fun callback() {
			//trigger reload
			if (activity is TWXBrowseCollectionActivity) {
				(activity as TWXBrowseCollectionActivity).launchAction("reload")
			} else if (activity is TWXDetailCollectionActivity) {
				(activity as TWXDetailCollectionActivity).launchAction("reload")
			} else if (activity is TWXDownloadsActivity) {
				(activity as TWXDownloadsActivity).launchAction("reload")
			} else if (activity is TWXSearchActivity) {
				(activity as TWXSearchActivity).launchAction("reload")
			} else if (activity is TWXLibraryActivity) {
				(activity as TWXLibraryActivity).launchAction("reload")
			}
		}
	}) {

		this.launcher = launcher
		this.twxWebViewListener = twxWebViewListener
		project.hamburgerMenuWidth
		//consume clicks on the menu itself
		this.setOnClickListener { }


		gravity = Gravity.END

		val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT)

		// The empty view and the list both fill the whole menu, and the bottom bar is overlaid on
		// them.
		emptyView?.layoutParams = params
		layout?.setLayoutParams(params)

		//bottom bar
		bottomBar = LinearLayout(activity)
		// Bar height is the action bar height run through TWXPixelKit.scaledPixel; each slot below
		// uses the same height so its buttons line up with the bar.
		val bottomBarParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				TWXPixelKit.scaledPixel(TWXDeviceKit.getActionBarHeight(activity).toFloat(), activity))
		bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

		// Added before the slot layouts, so it is drawn beneath them.
		addView(bottomBar, bottomBarParams)

		bottomBarLeft = LinearLayout(activity)
		val bottomBarLeftParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				TWXPixelKit.scaledPixel(TWXDeviceKit.getActionBarHeight(activity).toFloat(), activity))
		bottomBarLeftParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
		bottomBarLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
		// A scaled inset of 5 keeps the left slot off the edge; the right slot mirrors it with an
		// end margin.
		bottomBarLeftParams.setMarginStart(TWXPixelKit.scaledPixel(5f, activity))

		addView(bottomBarLeft, bottomBarLeftParams)

		bottomBarCenter = LinearLayout(activity)
		val bottomBarCenterParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				TWXPixelKit.scaledPixel(TWXDeviceKit.getActionBarHeight(activity).toFloat(), activity))
		bottomBarCenterParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
		bottomBarCenterParams.addRule(RelativeLayout.CENTER_IN_PARENT)

		addView(bottomBarCenter, bottomBarCenterParams)

		bottomBarRight = LinearLayout(activity)
		val bottomBarRightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				TWXPixelKit.scaledPixel(TWXDeviceKit.getActionBarHeight(activity).toFloat(), activity))
		bottomBarRightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
		bottomBarRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
		bottomBarRightParams.setMarginEnd(TWXPixelKit.scaledPixel(5f, activity))

		addView(bottomBarRight, bottomBarRightParams)

		// Binds whatever adapter the superclass holds now; configureMenuView creates a
		// TWXCollectionViewLayoutAdapter if none exists yet.
		layout?.adapter = this.adapter

	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		// Runs on every attach, so re-adding the menu recomputes the top padding from the current
		// cutout.
		applyCameraCutoutPaddingIfNeeded()
	}

	/**
	 * Adds safe-area insets from display cutout (camera, notch, punch hole) to the menu
	 * content. Only updates top when a cutout is present; no cutout results in no padding change.
	 */
	private fun applyCameraCutoutPaddingIfNeeded() {
		val activity = context as? AppCompatActivity ?: return
		// Below API level 35 the padding is left as it is.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) return
		val insets = activity.window.decorView.rootWindowInsets ?: return
		val cutout = insets.displayCutout
		// A cutout with no bounding rectangles counts as no cutout; otherwise only the top padding
		// changes, e.g. a safe top inset of 120 px gives a top padding of 120 px.
		if (cutout == null || cutout.boundingRects.isEmpty()) return
		// Include cutout in the content area (top) to avoid drawing in camera safe area
		setPadding(
			paddingLeft,
			cutout.safeInsetTop,
			paddingRight,
			paddingBottom
		)
	}

	/**
	 * All three slots are emptied first so a repeated call does not stack duplicate buttons;
	 * settings then goes right and, only in debug mode, a debug button goes centre.
	 */
	private fun configureActionBarBottom(backgroundColor: Int, tintColor: Int, context: Context) {

		bottomBar.setBackgroundColor(backgroundColor)

		//bottom bar right
		bottomBarRight.removeAllViews()

		//left
		bottomBarLeft.removeAllViews()

		//center
		bottomBarCenter.removeAllViews()

		// LinearLayout.LayoutParams takes raw pixels, so icons are 100 px whatever the screen
		// density.
		val iconSize = 100
		val params = LinearLayout.LayoutParams(iconSize, iconSize)
		params.gravity = Gravity.CENTER_VERTICAL

		// tintColor comes from onResult, which takes it from the style's text colour.
		val settings = TWXMenuButton(this.context, this.context.getDrawable(R.drawable.ic_settings), tintColor, context.getString(R.string.settings_title))
		settings.setOnClickListener {

			//open settings
			val activity = this.activity
			// Reads the superclass's activity at tap time; a host outside the five listed types
			// ignores the tap.
			if (activity is TWXBrowseCollectionActivity) {
				(this.activity as TWXBrowseCollectionActivity).launchAction("settings")
			} else if (activity is TWXDetailCollectionActivity) {
				(this.activity as TWXDetailCollectionActivity).launchAction("settings")
			} else if (activity is TWXDownloadsActivity) {
				(this.activity as TWXDownloadsActivity).launchAction("settings")
			} else if (activity is TWXSearchActivity) {
				(this.activity as TWXSearchActivity).launchAction("settings")
			} else if (activity is TWXLibraryActivity) {
				(this.activity as TWXLibraryActivity).launchAction("settings")
			}
		}

		bottomBarRight.addView(settings, params)

		if (TWXDebugKit.isDebugMode()) {

			// Created only when TWXDebugKit reports debug mode; otherwise the centre slot stays
			// empty.
			val dbg = TWXMenuButton(this.context, this.context
					.getDrawable(R.drawable.ic_phone), tintColor, "Debug")
			dbg.setOnClickListener {

				//open debug
				if (activity is TWXBrowseCollectionActivity) {
					(activity as TWXBrowseCollectionActivity).launchAction("debug")
				} else if (activity is TWXDetailCollectionActivity) {
					(activity as TWXDetailCollectionActivity).launchAction("debug")
				} else if (activity is TWXDownloadsActivity) {
					(activity as TWXDownloadsActivity).launchAction("debug")
				} else if (activity is TWXSearchActivity) {
					(activity as TWXSearchActivity).launchAction("debug")
				} else if (activity is TWXLibraryActivity) {
					(activity as TWXLibraryActivity).launchAction("debug")
				}
			}

			bottomBarCenter.addView(dbg, params)

		}

	}

	/**
	 * width is taken as dp, turned into pixels with the display density and capped at the system
	 * screen width; e.g. 300 at density 2.75 gives 825 px, which a 720 px wide screen clamps to
	 * 720. That pixel width goes to this view, to the container's drawer params and to the params
	 * used to add view.
	 */
	private fun configureHamburgerMenuWidth(width: Int, viewGroup: ViewGroup, view: TWXMenuView?) {

		//match screen width
		val screenWidth = Resources.getSystem().displayMetrics.widthPixels

		val dp = (width * context.resources.displayMetrics.density).toInt()
		val curWidth = if (dp > screenWidth) screenWidth else dp

		val pars = RelativeLayout.LayoutParams(curWidth, ViewGroup.LayoutParams.MATCH_PARENT)

		layoutParams = pars

		// The cast requires the container's params to be DrawerLayout.LayoutParams; any other type
		// throws ClassCastException.
		val navigationParams = viewGroup.layoutParams as DrawerLayout.LayoutParams

		navigationParams.width = curWidth

		viewGroup.layoutParams = navigationParams

		// addView requires view to have no parent yet; one already attached throws
		// IllegalStateException.
		viewGroup.addView(view, pars)
	}

	/**
	 * Configure a menu view based on a Project and an Android Context
	 */
	fun configureMenuView(activity: AppCompatActivity?, project: TWXProject, listener: TWXBaseCollectionAdapter.CollectionAdapterListener?, container: ViewGroup, twxMenuView: TWXMenuView?) {

		// executeQuery gathers the collection and style into a Data holder, and onResult applies
		// it to the views; both DAO calls use !!, so a null DAO throws inside the query.
		TWXDatabaseHelper.executeTask(activity, object : RoomCallback<Any?> {

			override fun executeQuery(database: TWXDatabase): Any {

				val data = Data()

				//get collection
				data.collection = database.collectionsDao()!!.getHamburgerMenuCollection(project.id)
				// Without a hamburger-menu collection no style lookup happens and both Data fields
				// stay null.
				if (data.collection != null) {

					//get collection style
					data.style = database.collectionStyleDao()!!.getFromCollectionStyleId(project.id, data.collection!!.collectionStyleId)
					if (data.style != null) {

						// Forces vertical scrolling whatever the stored style says, and this is
						// the style later handed to setLayoutManager.
						data.style!!.scrollDirection = "vertical"

					}

				}

				return data

			}

			override fun onResult(result: Any?) {
				if (result is Data) {

					// A missing collection or style ends here with onSizeResize(0, true), and
					// nothing else is configured.
					if (result.collection == null || result.style == null) {
						onSizeResize(0, true)
						return
					}

					// A stored width of zero or less falls back to 300; e.g. 0 becomes 300, while
					// 260 stays 260.
					val width = if (result.style != null) {
						result.style!!.hamburgerMenuWidth.let {
							if (it <= 0) null else it
						} ?: 300
					} else {
						300
					}

					configureHamburgerMenuWidth(width, container, twxMenuView)

					// Restyles only with no previous project, or when its nav-bar colours or
					// offline mode differ from the new project.
					if (myProject == null ||
							myProject!!.navBarForegroundColor != project.navBarForegroundColor ||
							myProject!!.navBarBackgroundColor != project.navBarBackgroundColor ||
							myProject!!.navBarTintColor != project.navBarTintColor ||
							myProject!!.offlineMode != project.offlineMode) {

						emptyView?.configureWithCollection(project, result.style)

						// Bar background uses the style's background colour and icons its text
						// colour, each parsed by TWXColorKit.
						configureActionBarBottom(TWXColorKit.parseColor(result.style?.backgroundColor), TWXColorKit.parseColor(result.style?.textColor), context)

					}

					//setup adapter
					if (adapter == null) {

						// Built once and reused; later calls only push new data through
						// updateCollectionAndStyle.
						adapter = TWXCollectionViewLayoutAdapter("menu", project, activity, listener, twxWebViewListener, launcher)
						layout?.adapter = adapter
					}

					setLayoutManager(activity, result.style)

					// style cannot be null here because of the early return above.
					layout?.isHorizontalScrollBarEnabled = result.style!!.showScrollbars
					layout?.isVerticalScrollBarEnabled = result.style!!.showScrollbars

					(adapter as TWXCollectionViewLayoutAdapter).updateCollectionAndStyle(result.collection, result.style, project.entitlementToken)

				}
			}
		})

	}

	/**
	 * Carries the query results from executeQuery to onResult; both fields stay null when nothing
	 * was found.
	 */
	class Data {
		var collection: TWXCollection? = null
		var style: TWXCollectionStyle? = null
	}

}
