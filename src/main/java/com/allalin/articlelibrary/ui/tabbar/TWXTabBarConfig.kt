/*
 * Builds the navigation bar from a list of nav items and a project's colours. On tablets it fills
 * a TabLayout shown inside a container; on other devices it fills a BottomNavigationView, and the
 * unused widget is hidden. Each path rebuilds its widget from scratch, tints it with the
 * foreground and background colours and applies the optional custom font. It then maps the chosen
 * entry back to its item id for the caller's callback. Bottom-bar icons are downloaded with
 * Picasso, and their targets are kept in one shared list that the bottom path and remove both
 * reset.
 */
package com.allalin.articlelibrary.ui.tabbar

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import androidx.core.graphics.ColorUtils
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

object TWXTabBarConfig {

    // Hold strong references so Picasso targets aren't GC'd while loading
    private val iconTargets = mutableListOf<Target>()

    // ------------------------
    // Public entry point
    // ------------------------
    fun configure(
        context: Context,
        bottomNav: BottomNavigationView,
        topNavContainer: FrameLayout,
        tabLayout: TabLayout,
        project: TWXProject?,
        items: List<TWXNavItem>,
        alternateFont: TWXCustomFont?,
        selectedItemId: String? = null,
        onItemSelected: (String) -> Boolean
    ) {
        val isTablet = TWXDeviceKit.isTablet(context)
        val fg = TWXColorKit.parseColor(project?.tabBarForegroundColor)
        val bg = TWXColorKit.parseColor(project?.tabBarBackgroundColor)

        // The id is turned into a list index, so with ids [a, b, c] "b" gives 1, while an unknown
        // id or a null id both give -1.
        val selectedTab = selectedItemId?.let { id -> items.indexOfFirst { it.id == id } } ?: -1
        // A negative index becomes null, which both paths treat as "nothing selected".
        val selected = if (selectedTab >= 0) selectedTab else null

        // Only one of the two widgets is visible at a time, and only that one is populated on this
        // call.
        if (isTablet) {
            bottomNav.visibility = View.GONE
            topNavContainer.visibility = View.VISIBLE
            configureTopNav(tabLayout, fg, bg, items, alternateFont, selected, onItemSelected)
        } else {
            topNavContainer.visibility = View.GONE
            bottomNav.visibility = View.VISIBLE
            configureBottomNav(bottomNav, fg, bg, items, alternateFont, selected, onItemSelected)
        }
    }

    fun remove(
        bottomNav: BottomNavigationView,
        topNavContainer: FrameLayout,
        tabLayout: TabLayout
    ) {
        bottomNav.visibility = View.GONE
        topNavContainer.visibility = View.GONE
        bottomNav.menu.clear()
        tabLayout.removeAllTabs()
        tabLayout.clearOnTabSelectedListeners()
        iconTargets.clear()
    }

    // ------------------------
    // Bottom Navigation
    // ------------------------

    private fun configureBottomNav(
        bottomNav: BottomNavigationView,
        fg: Int,
        bg: Int,
        items: List<TWXNavItem>,
        alternateFont: TWXCustomFont?,
        selectedIndex: Int?,
        onItemSelected: (String) -> Boolean
    ) {
        // 1) Build menu
        bottomNav.menu.clear()
        // Each menu item id equals its list index, which is what lets the selection handler and
        // the icon callbacks find their entry by id.
        items.forEachIndexed { idx, it ->
            bottomNav.menu.add(0, idx, 0, it.title)
        }

        // 2) Background
        bottomNav.setBackgroundColor(bg)

        // 3) Text/icon colors
        val csl = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(-android.R.attr.state_checked)),
            intArrayOf(fg, ColorUtils.setAlphaComponent(fg, 0x8C))
        )
        bottomNav.itemIconTintList = null // respect icon's own color
        bottomNav.itemTextColor = csl
        // Labels stay visible on every item, not just the checked one.
        bottomNav.labelVisibilityMode = BottomNavigationView.LABEL_VISIBILITY_LABELED
        // Alpha 30 out of 255 gives a faint ripple of about 12 percent in the foreground colour.
        bottomNav.itemRippleColor = ColorStateList.valueOf(ColorUtils.setAlphaComponent(fg, 30))

        // floating style background
        applyFloatingBackground(bottomNav, bg)

        // 4) Icons via Picasso (keep strong refs in a list)
        iconTargets.clear()
        // Items without an image URL get no request and keep a menu entry without an icon.
        items.forEachIndexed { index, item ->
            val url = item.imageUrl ?: return@forEachIndexed
            // Picasso holds Target objects only weakly, so without the entry added to iconTargets
            // below, a pending load could be collected before it delivers.
            val target = object : Target {
                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

                override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                    TWXLogger.error("Failed to load icon for item ${item.title}: $e")
                }

                // The item is looked up again by index at delivery time, so a load that finishes
                // after the menu was cleared sets nothing.
                override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                    // Keep icon's own colors (don't force tint here)
                    bottomNav.menu.findItem(index)?.icon = BitmapDrawable(bottomNav.resources, bitmap)
                }
            }
            iconTargets.add(target)
            // 48x48 ARGB_8888 icon request
            val request = Picasso.get().load(url)
            // The size is in pixels, and centerInside keeps the aspect ratio, so a 96x64 source
            // arrives as 48x32.
            request.resize(48, 48)
            request.centerInside()
            request.config(Bitmap.Config.ARGB_8888)
            request.into(target)
        }

        // 5) Selection listener
        bottomNav.setOnItemSelectedListener { menuItem ->
            onBottomNavItemSelected(items, onItemSelected, menuItem)
        }

        // 6) Font, item widths and preselection once laid out
        bottomNav.post {
            // A font whose file is not downloaded (yet) has no typeface; the bar keeps its own.
            alternateFont?.getTypeface(bottomNav.context)?.let { applyFont(bottomNav, it) }
            bottomNav.menu.setGroupCheckable(0, true, false)

            // The posted block runs after layout, when the bar's width and its menu item views
            // exist; if the first child is not a ViewGroup or has no children, the widths and
            // preselection are skipped.
            val menuView = bottomNav.getChildAt(0) as? ViewGroup ?: return@post
            val count = menuView.childCount
            if (count == 0) return@post

            // Spread the items evenly over the full width
            val itemWidth = bottomNav.width / count
            // The width is split by integer division, so a 1080 px bar with 4 items gives 270 px
            // each, while 7 items get 154 px each and leave 2 px unused.
            for (i in 0 until count) {
                menuView.getChildAt(i)?.layoutParams?.width = itemWidth
            }
            menuView.requestLayout()

            // 7) Preselect
            if (selectedIndex != null && selectedIndex in items.indices) {
                // This happens after the listener is set, but checking an item directly does not
                // go through the item-selected listener.
                bottomNav.menu.findItem(selectedIndex)?.isChecked = true
            } else {
                // Without a valid index, every item is unchecked, so no entry looks active.
                for (i in 0 until bottomNav.menu.size()) {
                    bottomNav.menu.getItem(i).isChecked = false
                }
            }
        }
    }

    private fun onBottomNavItemSelected(
        items: List<TWXNavItem>,
        onItemSelected: (String) -> Boolean,
        menuItem: MenuItem
    ): Boolean {
        // Returning false for an id outside the list tells the bar not to show the item as
        // selected; otherwise the callback's result decides.
        val item = items.getOrNull(menuItem.itemId) ?: return false
        return onItemSelected(item.id)
    }

    // ------------------------
    // Top Navigation (Tablet)
    // ------------------------

    private fun configureTopNav(
        tabLayout: TabLayout,
        fg: Int,
        bg: Int,
        items: List<TWXNavItem>,
        alternateFont: TWXCustomFont?,
        selectedIndex: Int?,
        onItemSelected: (String) -> Boolean
    ) {
        // Old listeners are dropped first so callbacks bound to a previous item list cannot fire
        // while tabs are rebuilt and selected.
        tabLayout.clearOnTabSelectedListeners()
        tabLayout.removeAllTabs()

        // Selected titles use the full foreground colour, and the others use alpha 0x96, about 59
        // percent.
        val tabTextColors = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf(-android.R.attr.state_selected)),
            intArrayOf(fg, ColorUtils.setAlphaComponent(fg, 0x96))
        )
        tabLayout.tabTextColors = tabTextColors

        // Fixed mode with fill gravity gives every tab an equal share of the width.
        tabLayout.tabMode = TabLayout.MODE_FIXED
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        tabLayout.isTabIndicatorFullWidth = true
        tabLayout.setSelectedTabIndicatorColor(fg)

        tabLayout.tabRippleColor = ColorStateList.valueOf(ColorUtils.setAlphaComponent(fg, 30))

        // A null typeface, for example from a font that is not available, leaves the TextView
        // default in place.
        val tf = alternateFont?.getTypeface(tabLayout.context)

        // Custom title views
        items.forEach { item ->
            val tab = tabLayout.newTab()

            val titleTv = TextView(tabLayout.context).apply {
                text = item.title
                tf?.let { typeface = it }
                // This value is in scaled pixels.
                textSize = 11f
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                gravity = Gravity.CENTER
                setTextColor(tabTextColors)
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }

            tab.customView = titleTv
            // Only the first tab added is selected, so after this loop tab 0 is selected until the
            // preselection below changes it.
            tabLayout.addTab(tab, tabLayout.tabCount == 0)
        }

        applyFloatingBackground(tabLayout, bg)

        tabLayout.tabRippleColor = null

        // Drive selection from indices
        val itemIds = items.map { it.id }

        // Preselect
        if (selectedIndex != null && selectedIndex in 0 until tabLayout.tabCount) {
            // A tab taken from this layout normally has it as parent; a detached tab throws
            // instead of being silently skipped.
            tabLayout.getTabAt(selectedIndex)?.let { tab ->
                val owner = tab.parent ?: throw IllegalArgumentException("Tab not attached to a TabLayout")
                owner.selectTab(tab, true)
            }
        } else {
            // Clearing the selection alone would leave the custom views of the auto-selected first
            // tab in the selected colour, so each view's selected flag is reset as well.
            tabLayout.selectTab(null, true) // clears selection
            for (i in 0 until tabLayout.tabCount) {
                tabLayout.getTabAt(i)?.customView?.isSelected = false
            }
        }

        // The listener is attached only after building and preselection, so neither step calls
        // onItemSelected; only user changes do.
        val listener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The tab position indexes the id list captured when this method ran, and the
                // callback's Boolean result is ignored here.
                onItemSelected(itemIds[tab.position])
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        }

        // Avoid adding a duplicate listener
        tabLayout.addOnTabSelectedListener(listener)
    }

    // ------------------------
    // Helpers
    // ------------------------

    /**
     * Applies the floating nav background tinted with the given color, with elevation and outline clipping.
     */
    private fun applyFloatingBackground(view: View, color: Int) {
        val ctx = view.context
        // mutate gives this view its own drawable state, so setting the colour does not alter
        // other users of the same resource; if the resource is not a GradientDrawable, bg is null
        // and the view's background is cleared.
        val bg = ctx.getDrawable(R.drawable.bg_floating_nav)?.mutate() as? GradientDrawable
        bg?.setColor(color)
        view.background = bg
        // Elevation is in pixels, and clipping to the background outline keeps both the shadow and
        // the children inside the drawable's shape.
        view.elevation = 12f
        view.outlineProvider = ViewOutlineProvider.BACKGROUND
        view.clipToOutline = true
    }

    /**
     * Walks the view tree depth first and sets the typeface on every TextView it finds, leaving
     * other views unchanged.
     */
    private fun applyFont(view: View, typeface: Typeface) {
        when (view) {
            is TextView -> view.typeface = typeface
            is ViewGroup -> {
                for (i in 0 until view.childCount) {
                    applyFont(view.getChildAt(i), typeface)
                }
            }
            else -> Unit
        }
    }
}
