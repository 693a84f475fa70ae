/*
 * A timer task that hides an info container with a slide-out animation and sets it to GONE once
 * the animation ends.
 */
package com.allalin.articlelibrary.ui.activities.base

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout

import com.allalin.articlelibrary.R

import java.util.TimerTask

class TWXBaseCollectionActivityDisplayNonBlokingErrorTask(
    private val activity: TWXBaseCollectionActivity,
    private val infoContainer: LinearLayout
) : TimerTask() {
    override fun run() {
        // TimerTask runs on the timer's own thread, and views may only be touched on the UI
        // thread, so all view work is posted there.
        activity.runOnUiThread {
            val slide = AnimationUtils.loadAnimation(activity.context, R.anim.slide_animation_out)
            slide.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                }
                // The container is set to GONE only when the animation ends, so the slide plays in
                // full before the space collapses.
                override fun onAnimationEnd(animation: Animation?) {
                    infoContainer.visibility = View.GONE
                }
                override fun onAnimationStart(animation: Animation?) {
                }

            })
            infoContainer.startAnimation(slide)
        }
    }
}
