package com.allalin.articlelibrary.ui.collection.base.decoration

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Build

/**
 * Class that handle the border of a element.
 * Each edge can hide the stroke optionally, and even add a corner radius.
 */
class TWXBorderDrawable(fillColor: Int,
                        strokeColor: Int,
                        strokeWidth: Float,
                        hasLeft: Boolean,
                        hasRight: Boolean,
                        hasTop: Boolean,
                        hasBottom: Boolean,
                        var cornerRadius : Float) : Drawable()
{
    /**
     * The paint to fill the backgroud.
     */
    private val backgroundColor : Paint

    /**
     * The paint to draw the border.
     */
    private val borderColor : Paint?

    /**
     * Flags that indicates if the left side has border.
     */
    private var hasLeft = false

    /**
     * Flags that indicates if the right side has border.
     */
    private var hasRight = false

    /**
     * Flags that indicates if the top side has border.
     */
    private var hasTop = false

    /**
     * Flags that indicates if the bottom side has border.
     */
    private var hasBottom = false

    /**
     * Flags that indicates if the background has a inner stroke.
     */
    var isInnerBorder = false

    init {
        backgroundColor = setFillColor(fillColor)
        borderColor = setStrokeColor(strokeColor, strokeWidth)
        // Edges are enabled only when a stroke paint exists and the width is positive. A zero
        // width gives a null paint, and a negative width clears every flag, so the width getters
        // below only dereference borderColor when it is non-null.
        if (strokeWidth > 0 && borderColor != null) {
            this.hasLeft = hasLeft
            this.hasRight = hasRight
            this.hasTop = hasTop
            this.hasBottom = hasBottom
        } else {
            this.hasLeft = false
            this.hasRight = false
            this.hasTop = false
            this.hasBottom = false
        }
    }

    /**
     * Creates the paint that fills the background with a specific color.
     * @param color The color that fills the background.
     * @return The color paint.
     */
    private fun setFillColor(color: Int): Paint {
        val colorPaint = Paint()
        colorPaint.color = color
        colorPaint.style = Paint.Style.FILL
        return colorPaint
    }

    /**
     * Creates the stroke paint with a color and width.
     * @param color The stroke color.
     * @param width The stroke width.
     * @return The stroke paint.
     */
    private fun setStrokeColor(color: Int, width: Float): Paint? {
        if (width == 0f) return null
        val strokePaint = Paint()
        strokePaint.color = color
        strokePaint.strokeWidth = width
        strokePaint.style = Paint.Style.STROKE
        return strokePaint
    }

    /**
     * Draw the full border and background.
     * It will use rounded corners if has any cornerRadius value.
     * It handles the stroke interpolate when one of the sides is hidden.
     * @param canvas The canvas to draw.
     */
    override fun draw(canvas: Canvas) {
        val width = bounds.width().toFloat()
        val height = bounds.height().toFloat()
        // Strokes are centred on their path, so the border is inset by half the stroke width to
        // stay inside the bounds. Example: a 4 px stroke on 100x50 bounds is drawn on the rect
        // 2,2,98,48.
        val halfStroke = (if (borderColor != null) borderColor.strokeWidth else 0f)/2
        // The background is painted first so the border draws on top of it.
        canvas.drawRoundRect(RectF(0f, 0f, width, height), cornerRadius, cornerRadius, backgroundColor)
        borderColor?.let { mBorderColor ->
            if (hasLeft && hasRight && hasTop && hasBottom) {
                val border = RectF(halfStroke, halfStroke, width - halfStroke, height - halfStroke)
                // The radius shrinks by the same inset so the stroke's outer edge follows the
                // background curve. It is clamped at 0 when the stroke is wider than twice the
                // radius. Example: radius 10 with stroke 4 gives 8.
                var radius = cornerRadius - halfStroke
                if (radius < 0) { radius = 0f }
                canvas.drawRoundRect(border, radius, radius, mBorderColor)
            } else
            {
                var mCornerRadius = cornerRadius - halfStroke
                if (mCornerRadius < 0)mCornerRadius = 0f
                val right : Float = width - halfStroke
                val bottom : Float = height - halfStroke
                // The path runs clockwise from the top-left: top, right, bottom, then left edge. A
                // corner is rounded only where both adjoining edges are on. moveTo lifts the pen
                // across a hidden edge, so nothing is stroked there.
                val path = Path()
                if (hasLeft && hasTop)
                {
                    path.moveTo(halfStroke, halfStroke + mCornerRadius)
                    path.arcTo(RectF(halfStroke, halfStroke, halfStroke + 2 * mCornerRadius, halfStroke + 2 * mCornerRadius), 180f, 90f)
                } else if (hasTop)
                {
                    // With top on and left off, the top edge starts one radius right of the left.
                    path.moveTo(halfStroke + mCornerRadius, halfStroke)
                } else if (hasLeft)
                {
                    path.moveTo(halfStroke, halfStroke + mCornerRadius)
                }
                if (hasTop) {
                    path.lineTo(right - mCornerRadius, halfStroke)
                }
                if (hasTop && hasRight) {
                    path.arcTo(RectF(right - 2 * mCornerRadius, halfStroke, right, halfStroke + 2 * mCornerRadius), 270f, 90f)
                } else if (hasRight)
                {
                    // With right on and top off, the right edge starts one radius below the top.
                    path.moveTo(right, halfStroke + mCornerRadius)
                }
                if (hasRight) {
                    path.lineTo(right, bottom - mCornerRadius)
                }
                if (hasRight && hasBottom) {
                    path.arcTo(RectF(right - 2 * mCornerRadius, bottom - 2 * mCornerRadius, right, bottom), 0f, 90f)
                } else if (hasBottom)
                {
                    path.moveTo(right - mCornerRadius, bottom)
                }
                if (hasBottom) {
                    path.lineTo(halfStroke + mCornerRadius, bottom)
                }
                if (hasBottom && hasLeft) {
                    path.arcTo(RectF(halfStroke, bottom - 2 * mCornerRadius, halfStroke + 2 * mCornerRadius, bottom), 90f, 90f)
                } else if (hasLeft)
                {
                    path.moveTo(halfStroke, bottom - mCornerRadius)
                }
                if (hasLeft) {
                    path.lineTo(halfStroke, halfStroke + mCornerRadius)
                }
                canvas.drawPath(path, mBorderColor)
            }
        }
    }

    /**
     * The stroke width is truncated to whole pixels, so 2.7 gives 2.
     */
    val leftBorderWidth : Int
        get() {
            return if (hasLeft) borderColor!!.strokeWidth.toInt() else 0
        }

    val topBorderWidth : Int
        get() {
            return if (hasTop) borderColor!!.strokeWidth.toInt() else 0
        }

    val bottomBorderWidth : Int
        get() {
            return if (hasBottom) borderColor!!.strokeWidth.toInt() else 0
        }

    val rightBorderWidth : Int
        get() {
            return if (hasRight) borderColor!!.strokeWidth.toInt() else 0
        }

    override fun setAlpha(alpha: Int) {
        //not implemented.
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        //not implemented.
    }

    @SuppressLint("WrongConstant")
    @Suppress("DEPRECATION")
    override fun getOpacity(): Int {
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            PixelFormat.UNKNOWN
        } else {
            PixelFormat.TRANSLUCENT
        }
    }
}
