/*
 * Lets the normal TextView measurement run, then takes as the width the widest laid-out line plus
 * the compound paddings. It passes that width with both specs to measureView and applies the size
 * it returns.
 */
package com.teldaria.bluecrew.ui.base.widgets

import android.content.Context
import android.text.Layout
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.teldaria.bluecrew.ui.base.extensions.measureView
import kotlin.math.ceil

/**
 * Text view that measures the widest rendered line of its text and fits its width to it.
 */
class WrapWidthTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Without a layout, the measurement from super stands.
        if (layout == null) {
            return
        }

        val desired = layout.measureTextWidth() + compoundPaddingLeft + compoundPaddingRight
        val size = measureView(widthMeasureSpec, heightMeasureSpec, desired)
        setMeasuredDimension(size.width, size.height)
    }

    /**
     * Takes the largest line width and rounds up, so 120.3 becomes 121; no lines give 0.
     */
    private fun Layout.measureTextWidth(): Int {
        var width = 0.0f

        for (currentLine in 0 until lineCount) {
            if (this.getLineWidth(currentLine) > width) {
                width = this.getLineWidth(currentLine)
            }
        }

        return ceil(width.toDouble()).toInt()
    }
}
