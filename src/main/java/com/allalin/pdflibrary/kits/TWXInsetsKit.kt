/*
 * Adds system-bar insets to a view's padding on the chosen sides, only on API level 35 and above.
 * Each inset dispatch recomputes the padding from the values present at call time. An inset pass
 * is requested right away if the view is attached, or else once on its first attach.
 */
package com.allalin.pdflibrary.kits

import android.os.Build
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat

fun View.applySystemBarInsetsPadding(
    applyLeft: Boolean = false, applyTop: Boolean = false,
    applyRight: Boolean = false, applyBottom: Boolean = false,
    clipToPadding: Boolean? = null) {
    // Below API level 35 nothing changes, not even clipToPadding.
    if (Build.VERSION.SDK_INT < 35) return
    // A null clipToPadding, or a view that is not a ViewGroup, leaves clipping as it is.
    if (clipToPadding != null && this is ViewGroup) this.clipToPadding = clipToPadding

    // The padding is captured once, so later dispatches, such as after rotation, add the bars to
    // the original padding instead of piling up.
    val initialPadding = intArrayOf(paddingLeft, paddingTop, paddingRight, paddingBottom)
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        // inset type mask: system bars and display cutout
        val bars = insets.getInsets(647)
        view.setPadding(
            initialPadding[0] + if(applyLeft) bars.left else 0,
            initialPadding[1] + if(applyTop) bars.top else 0,
            initialPadding[2] + if(applyRight) bars.right else 0,
            initialPadding[3] + if(applyBottom) bars.bottom else 0
        )
        insets
    }

    if (isAttachedToWindow) ViewCompat.requestApplyInsets(this)
    else {
        val listener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
                // The listener removes itself, so the request happens only on the first attach.
                removeOnAttachStateChangeListener(this)
                ViewCompat.requestApplyInsets(view)
            }
            override fun onViewDetachedFromWindow(view: View) {}
        }
        addOnAttachStateChangeListener(listener)
    }
}
