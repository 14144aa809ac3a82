/*
 * Draws a row of equal segments, 10 pixels tall, each preceded by a gap of markerWidth. The first
 * currentProgress segments use the filled paint and the rest, up to totalProgress, use the
 * unfilled paint. A marker rectangle then goes into the gap after each segment. Both counts are
 * read from styled attributes at construction, and every draw recomputes the segment length from
 * the current view width.
 */
package com.teldaria.bluecrew.ui.base.widgets

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds.ViewStyleables
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import kotlin.reflect.KProperty

class StepProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Number of segments; setupAttributes overwrites this 1 with the attribute value, defaulting
     * to 6.
     */
    var totalProgress = 1

    /**
     * Segments from index 0 below this count are drawn filled and those from it up to
     * totalProgress unfilled; attributes overwrite it, defaulting to 1.
     */
    var currentProgress = 1

    private var shouldInvalidate: Boolean = false

    /**
     * Holds the gap width in pixels: 8 dp converted with the display density, for example 16 px at
     * density 2.
     */
    private val markerWidthDelegate = ObservableDelegate(8f.toDimension(TypedValue.COMPLEX_UNIT_DIP))

    private var markerWidth by markerWidthDelegate

    private var filledPaint = Paint()

    private var unfilledPaint = Paint()

    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        filledPaint.color = getColorCompat(R.color.brand_blue_enable)
        unfilledPaint.color = getColorCompat(R.color.step_progress_unfilled)
        setupAttributes(attrs)
    }

    private fun setupAttributes(attrs: AttributeSet?) {
        // Only index 0 (current step) and index 1 (total steps) of the styleable are read, with no
        // default style.
        val typedArray: TypedArray = context.theme.obtainStyledAttributes(
            attrs,
            ViewStyleables.StepProgressBar,
            0,
            0
        )

        currentProgress = typedArray.getInt(0, 1)
        totalProgress = typedArray.getInt(1, 6)

        typedArray.recycle()
    }

    /**
     * Order is filled segments, unfilled segments, then markers, so segment indices cover 0 until
     * totalProgress and marker indices 1..totalProgress.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawFilledSteps(canvas)
        drawUnfilledSteps(canvas)
        drawMarkers(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            View.resolveSize(width, widthMeasureSpec),
            View.resolveSize(suggestedMinimumHeight, heightMeasureSpec)
        )
    }

    private fun drawFilledSteps(canvas: Canvas) {
        val height = 10f
        filledPaint.color = getColorCompat(R.color.brand_blue_enable)
        // Segments share 80 percent of the width: with width 600 and 6 steps, each is 80 px.
        val stepLength: Float = (width * 0.8).toFloat() / totalProgress

        for (step in 0 until currentProgress) {
            if (step == 0) {
                canvas.drawRect(
                    RectF(
                        0f + markerWidth,
                        0f,
                        stepLength + markerWidth,
                        height
                    ), filledPaint
                )
            } else {
                // Segment i starts after i segments and i+1 gaps: with length 80 and gap 16, i = 2
                // gives 160 + 32 + 16 = 208, and the i = 0 branch above gives 16 by the same rule.
                val left = stepLength * step + markerWidth * step + markerWidth
                canvas.drawRect(
                    RectF(
                        left,
                        0f,
                        left + stepLength,
                        height
                    ), filledPaint
                )
            }
        }
        postInvalidate()
    }

    private fun drawUnfilledSteps(canvas: Canvas) {
        val height = 10f
        unfilledPaint.color = getColorCompat(R.color.step_progress_unfilled)
        val stepLength: Float = (width * 0.8).toFloat() / totalProgress
        // Continues the same positions from currentProgress; when currentProgress is at or above
        // totalProgress the range is empty and nothing is drawn here.
        for (step in currentProgress until totalProgress) {
            if (step != totalProgress - 1) {
                val left = stepLength * step + markerWidth * step + markerWidth
                canvas.drawRect(
                    RectF(
                        left,
                        0f,
                        left + stepLength,
                        height
                    ), unfilledPaint
                )
            } else {
                val left = stepLength * step + markerWidth * step + markerWidth
                canvas.drawRect(
                    RectF(
                        left,
                        0f,
                        left + stepLength,
                        height
                    ), unfilledPaint
                )
            }
        }
        postInvalidate()
    }

    private fun drawMarkers(canvas: Canvas) {
        val height = 10f
        clearPaint.color = Color.TRANSPARENT
        val stepLength: Float = (width * 0.8).toFloat() / totalProgress

        // Marker s covers the gap after segment s-1: with length 80 and gap 16, s = 1 spans 96 to
        // 112, ending where segment 1 begins.
        for (step in 1..totalProgress) {
            canvas.drawRect(
                RectF(
                    stepLength * step + markerWidth * step,
                    0f,
                    stepLength * step + markerWidth * step + markerWidth,
                    height
                ), clearPaint
            )
        }
        postInvalidate()
    }

    /**
     * Converts this value in the given unit to pixels with the view's display metrics.
     */
    private fun Float.toDimension(unit: Int): Float {
        val metrics = resources.displayMetrics
        return TypedValue.applyDimension(unit, this, metrics)
    }

    /**
     * Property delegate that runs [func] whenever the value is set and redraws the view if [shouldInvalidate] is set.
     */
    inner class ObservableDelegate<T>(
        initialValue: T,
        private var func: (() -> Unit) = {}
    ) {
        private var value = initialValue

        operator fun getValue(thisRef: Any?, p: KProperty<*>) = value

        // Stores the value first, then runs func, then invalidates only when shouldInvalidate is
        // true.
        operator fun setValue(thisRef: Any?, p: KProperty<*>, newValue: T) {
            value = newValue
            func()

            if (shouldInvalidate) {
                this@StepProgressBar.invalidate()
            }
        }
    }
}
