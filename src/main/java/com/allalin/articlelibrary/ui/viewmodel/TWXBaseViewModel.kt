/*
 * Base data-binding view model with a debug flag, plus a static helper that fades a view in or out
 * instead of switching its visibility at once. The helper stores the visibility that a running
 * fade is heading to in a view tag. Repeated calls with the same target therefore do nothing,
 * while a different target starts a new fade.
 */
package com.allalin.articlelibrary.ui.viewmodel

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View

import androidx.databinding.BaseObservable

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.kits.TWXDebugKit

open class TWXBaseViewModel : BaseObservable() {


    val isDebug: Boolean
        get() = TWXDebugKit.isDebugMode()

    val isReviewer: Boolean
        get() = false

    companion object {
        @JvmStatic
        fun setVisibility(view: View, visibility: Int) {
            // The tag holds the target of a fade in progress and is cleared when that fade ends,
            // so it takes precedence over the view's current visibility.
            val currentTag = view.getTag(R.id.finalVisibility)
            var finalVisibility: Int? = null
            if (currentTag is Int) {
                finalVisibility = currentTag
            }

            if ((finalVisibility != null && finalVisibility == visibility) ||
                (finalVisibility == null && view.visibility == visibility)) {
                // view is already in, or animation towards visibility,
                // so skip further execution
                return
            }

            val isVisible =
                visibility == View.VISIBLE
            val fromAlpha = if (view.visibility == View.VISIBLE) view.alpha else 0f
            // The view stays VISIBLE during a fade-out too. For example, hiding a visible view at
            // alpha 1 animates 1 to 0 over 500 ms and only then applies the requested visibility.
            view.visibility = View.VISIBLE

            val toAlpha = if (isVisible) 1f else 0f

            val animator = ObjectAnimator.ofFloat(view, View.ALPHA, fromAlpha, toAlpha)
            animator.duration = 500
            // Starting this animator cancels any other running alpha animator on the same view,
            // and the cancelled one's listener then skips applying its own visibility.
            animator.setAutoCancel(true)

            animator.addListener(object : AnimatorListenerAdapter() {

                private var isCanceled: Boolean = false

                override fun onAnimationEnd(animation: Animator) {
                    view.setTag(R.id.finalVisibility, null)
                    if (!isCanceled) {
                        view.alpha = 1f
                        view.visibility = visibility
                    }
                }

                override fun onAnimationStart(animation: Animator) {
                    view.setTag(R.id.finalVisibility, visibility)
                }

                override fun onAnimationCancel(animation: Animator) {
                    isCanceled = true
                }
            })

            animator.start()
        }
    }

}
