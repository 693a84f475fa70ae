/*
 * Both touch hooks pass this container and true to the view helper before handing the event to the
 * normal LinearLayout handling, and neither changes what LinearLayout would return.
 */
package com.allalin.pageslibrary.views.movie

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

import com.allalin.pageslibrary.helper.TWXViewHelper

/**
 * A LinearLayout with the bottom controls of a video that keeps horizontal parent views from taking over its touches
 */
class TWXBottomContainer: LinearLayout
{
    constructor(context: Context) : super(context)
    {
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    {
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean
    {
        // Making the request on the intercept pass as well means it happens even when a child
        // button ends up handling the touch.
        TWXViewHelper.requestDisallowHorizontalViews(this, true)

        return super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean
    {
        TWXViewHelper.requestDisallowHorizontalViews(this, true)

        return super.onTouchEvent(event)
    }
}
