/*
 * Custom view that splits its width into four equal parts and paints each one as a rounded,
 * full-height mark in its own colour; setColors stores all four and invalidates, which triggers
 * onDraw.
 */
package com.teldaria.bluecrew.ui.base.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt

/**
 * The logo as four rounded marks side by side, each in one of the colors given to [setColors];
 * white until then.
 */
class BlueCrewLogo @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val colors = intArrayOf(Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setColors(@ColorInt first: Int, @ColorInt second: Int, @ColorInt third: Int, @ColorInt fourth: Int) {
        colors[0] = first
        colors[1] = second
        colors[2] = third
        colors[3] = fourth
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val part = width / colors.size.toFloat()
        // Example: a 200 by 40 px view gives part 50 and radius min(50, 40) / 4 = 10, so mark 0
        // spans x 5 to 45 and neighbouring marks are 10 px apart.
        val radius = minOf(part, height.toFloat()) / 4
        colors.forEachIndexed { i, color ->
            paint.color = color
            canvas.drawRoundRect(i * part + radius / 2, 0f, (i + 1) * part - radius / 2, height.toFloat(), radius, radius, paint)
        }
    }
}
