/*
 * One update listener serving five kinds of animation, selected by the kind passed to the
 * constructor: 0 forwards to TWXScrollableHolder.applyScrollAnimation, 1 pushes a transition's
 * interpolated progress, 2 sets a view's alpha, 3 sets an overlay's integer alpha and progress,
 * and any other kind drives a DefaultTimeBar. target must have the type its kind expects, or the
 * cast throws ClassCastException on the first frame.
 */
package com.allalin.pageslibrary.viewholders.scrollable;

import android.animation.ValueAnimator;

import androidx.media3.ui.DefaultTimeBar;

import animation.AnimatedTransition;

import fade.FadeAnimator;
import fade.FadeAnimatorBase;

import overlays.FadeOverlay;

public final class AnimationUpdateDispatcher implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public AnimationUpdateDispatcher(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int kind = this.kind;
        Object fragment = this.target;
        switch (kind) {
            case 0:
                TWXScrollableHolder.applyScrollAnimation((TWXScrollableHolder) fragment, valueAnimator);
                return;
            case 1:
                AnimatedTransition viewHolder = (AnimatedTransition) fragment;
                // Reads the fraction from the transition's own animator rather than the
                // valueAnimator argument, then maps that 0 to 1 fraction through the interpolator.
                viewHolder.state.progress = viewHolder.interpolator.getInterpolation(viewHolder.animator.getAnimatedFraction());
                return;

            case 2:
                FadeAnimatorBase pageTransitionFragment = (FadeAnimator) fragment;
                // The dereference makes a null target fail here with a NullPointerException.
                pageTransitionFragment.getClass();
                // Assumes the animator produces Float values, as from ValueAnimator.ofFloat; any
                // other value type fails the cast.
                float animatedValue = (float) valueAnimator.getAnimatedValue();
                pageTransitionFragment.fadeView.setAlpha(animatedValue);
                return;

            case 3:
                FadeOverlay viewHolder1 = (FadeOverlay) fragment;
                viewHolder1.getClass();
                float animatedValueRatio = (float) valueAnimator.getAnimatedValue();
                // Scales the 0 to 1 ratio onto the 0 to 255 integer alpha range, so 0.5 gives
                // (int) 127.5 = 127, while fadeProgress keeps the unscaled ratio.
                viewHolder1.alphaTarget.setAlpha((int) (255.0f * animatedValueRatio));
                viewHolder1.fadeProgress = animatedValueRatio;
                return;
            default:
                {
                    DefaultTimeBar timeBar = (DefaultTimeBar) fragment;
                    int i = DefaultTimeBar.P;
                    timeBar.getClass();
                    timeBar.F = (float) valueAnimator.getAnimatedValue();
                    timeBar.invalidate(timeBar.a);
                    return;
                }
        }
    }
}
