/*
 * A global layout listener that finds the overflow menu button by its content description. It
 * tints the button with the project's nav bar colour, or with the reader-settings default when
 * there is no project. It then sets a minimum width of 50dp and unregisters itself.
 */
package com.allalin.articlelibrary.ui.activities.base

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.appcompat.widget.AppCompatImageView

import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings

class TWXBaseCollectionActivitySetOverflowButtonColorListener(
    private val decorView: ViewGroup,
    private val overflowDescription: String,
    private val activity: TWXBaseCollectionActivity,
    private val viewTreeObserver: ViewTreeObserver
): ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        //finds the overflow menu and alter the color filter when it's added to the window
        val outViews = ArrayList<View>()
        decorView.findViewsWithText(outViews, overflowDescription,
            View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)

        // If the button is not in the window yet, the listener stays registered and tries again on
        // the next layout pass.
        if (outViews.isEmpty()) return

        // If the view is not an AppCompatImageView, no changes are made, but the listener is still
        // removed.
        val overflowMenu = outViews[0] as? AppCompatImageView
        var color = TWXReaderSettings.navBarTintColor()
        activity.project?.let {
            color = TWXColorKit.parseColor(activity.project!!.navBarTintColor)
        }
        overflowMenu?.setColorFilter(color)
        // The 50dp value is converted to pixels: at a density of 3.0 this gives 150px.
        overflowMenu?.minimumWidth =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                50f,
                activity.resources.displayMetrics
            ).toInt()
        // The observer passed in must be the one this listener was added to.
        viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
