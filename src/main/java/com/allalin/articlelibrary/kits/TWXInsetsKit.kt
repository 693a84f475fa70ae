/*
 * Two View extensions set up window-insets listeners, but only on Android 15 and later. One adds
 * the bottom system-bar and cutout inset to the view's bottom padding. The other sets its top
 * margin to the top system-bar inset. Both then ask for insets at once if the view is attached, or
 * on its first attach.
 */
package com.allalin.articlelibrary.kits

import android.os.Build
import android.view.View
import android.view.View.OnAttachStateChangeListener
import android.view.ViewGroup.MarginLayoutParams
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

fun View.applyEdgeToEdgeInsets() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return
    // The padding is captured once so repeated inset passes add to the original instead of
    // stacking up; e.g. padding 16 plus inset 48 stays 64 each time.
    val initialPadding = paddingBottom
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()).bottom
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, initialPadding + bottom)
        insets
    }
    requestInsetsWhenAttached(this)
}

fun View.applyTopInsets() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val windowInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

        (view.layoutParams as MarginLayoutParams).also {
            // Reassigning layoutParams requests a new layout, so it only happens when the margin
            // actually changed.
            if (it.topMargin != windowInsets.top) {
                it.topMargin = windowInsets.top
                view.layoutParams = it
            }
        }
        insets
    }
    requestInsetsWhenAttached(this)
}

/**
 * Requests the insets to be applied now, or once the view is attached to the window.
 */
private fun requestInsetsWhenAttached(target: View) {
    if (target.isAttachedToWindow) {
        target.requestApplyInsets()
        return
    }
    target.addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(view: View) {
            // Removes itself first, so only the first attach triggers a request.
            target.removeOnAttachStateChangeListener(this)
            view.requestApplyInsets()
        }

        override fun onViewDetachedFromWindow(view: View) = Unit
    })
}
