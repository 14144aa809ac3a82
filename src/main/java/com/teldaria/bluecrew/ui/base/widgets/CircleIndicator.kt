/*
 * Draws count dots, one dot-width apart; changing count requests a new layout because the measured
 * width depends on it, while position and colour changes only redraw.
 */
package com.teldaria.bluecrew.ui.base.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * One dot per page, the dot at [position] opaque and the others faded, all in [indicatorColor].
 */
class CircleIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    var count = 0
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    var position = 0
        set(value) {
            field = value
            invalidate()
        }

    var indicatorColor = Color.WHITE
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * 8 dp in pixels; this is both the dot diameter and the gap between dots.
     */
    private val dotSize = 8 * resources.displayMetrics.density

    /**
     * Example: count 3 at density 2 gives dotSize 16 and a wanted width of 16 * 5 = 80 px; count 0
     * is coerced to a width of 0. resolveSize lets the parent's spec cap or fix the result.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            resolveSize((dotSize * (2 * count - 1).coerceAtLeast(0)).toInt(), widthMeasureSpec),
            resolveSize(dotSize.toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val radius = dotSize / 2
        // Dots are one dot apart and centred as a group.
        val startX = (width - dotSize * (2 * count - 1)) / 2 + radius
        for (i in 0 until count) {
            paint.color = indicatorColor
            // 102 of 255 is about 40% opacity; a position outside 0 until count leaves every dot
            // faded.
            paint.alpha = if (i == position) 255 else 102
            canvas.drawCircle(startX + i * 2 * dotSize, height / 2f, radius, paint)
        }
    }
}
