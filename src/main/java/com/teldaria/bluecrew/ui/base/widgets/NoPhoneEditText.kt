/*
 * Shows a four-digit numeric entry as four outlined boxes, with a filled dot for each typed
 * character, and keeps the real digits hidden. The init block makes the field numeric, caps it at
 * four characters and hides the text and cursor, so the only visible feedback is what draw adds.
 * onLayout works out the four box rectangles from the current size, and draw reads them together
 * with the current text length on every frame.
 */
package com.teldaria.bluecrew.ui.base.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.domain.chat.dpToPxFloat
import com.teldaria.bluecrew.ui.base.extensions.dpToPx
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.extensions.measureView
import kotlin.math.roundToInt

class NoPhoneEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatEditText(context, attrs, defStyle) {

    /**
     * The four cell rectangles are reused across frames: onLayout rewrites them and draw only
     * reads them.
     */
    private val firstDigitRect = Rect()
    private val secondDigitRect = Rect()
    private val thirdDigitRect = Rect()
    private val fourthDigitRect = Rect()
    private val borderPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = dpToPxFloat(1).toFloat()
        color = getColorCompat(R.color.black_t38)
    }
    private val dotPaint = Paint().apply {
        color = getColorCompat(R.color.black_t54)
    }

    init {
        isFocusable = true
        isFocusableInTouchMode = true
        background = null
        inputType = InputType.TYPE_CLASS_NUMBER
        // The text is painted in a transparent colour, so super.draw still runs the normal
        // EditText drawing but the typed digits never show.
        setTextColor(Color.TRANSPARENT)
        maxLines = 1
        // The length filter is appended to any filters already set rather than replacing them, and
        // it keeps the text to four characters, so draw never needs more than four dots.
        filters += InputFilter.LengthFilter(4)
        isCursorVisible = false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = measureView(widthMeasureSpec, heightMeasureSpec, ratio = 3.4f)
        setMeasuredDimension(size.width, size.height)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Boundaries are rounded from exact multiples of a quarter instead of summing rounded
        // widths, so the cells tile the full width without drift; e.g. width 342 gives 85.5 per
        // cell, boundaries at 86, 171 and 257, and the last cell ending at 342.
        val rectWidthFloat = width / 4.0f
        val firstWidth = rectWidthFloat.roundToInt()
        val secondWidth = (rectWidthFloat * 2).roundToInt()
        val thirdWidth = (rectWidthFloat * 3).roundToInt()

        firstDigitRect.set(0, 0, firstWidth, height)
        secondDigitRect.set(firstWidth, 0, secondWidth, height)
        thirdDigitRect.set(secondWidth, 0, thirdWidth, height)
        fourthDigitRect.set(thirdWidth, 0, width, height)

        // Each cell shrinks by 8dp on every side, leaving a 16dp gap between neighbouring boxes
        // and 8dp at the outer edges.
        val inset = dpToPx(8)
        firstDigitRect.inset(inset, inset)
        secondDigitRect.inset(inset, inset)
        thirdDigitRect.inset(inset, inset)
        fourthDigitRect.inset(inset, inset)
    }

    override fun draw(canvas: Canvas) {
        // The base drawing runs first, so the boxes and dots paint over it.
        super.draw(canvas)

        canvas.drawRect(firstDigitRect, borderPaint)
        canvas.drawRect(secondDigitRect, borderPaint)
        canvas.drawRect(thirdDigitRect, borderPaint)
        canvas.drawRect(fourthDigitRect, borderPaint)

        // Null text counts as empty and gives no dots; each threshold below adds one dot, so a
        // length of 2 fills the first two boxes.
        val length = text?.length ?: 0
        if (length > 0) {
            // The radius is one eighth of the inset box width, so each dot spans a quarter of its
            // box.
            canvas.drawCircle(
                firstDigitRect.exactCenterX(),
                firstDigitRect.exactCenterY(),
                firstDigitRect.width() / 8.0f,
                dotPaint
            )
        }
        if (length > 1) {
            canvas.drawCircle(
                secondDigitRect.exactCenterX(),
                secondDigitRect.exactCenterY(),
                secondDigitRect.width() / 8.0f,
                dotPaint
            )
        }
        if (length > 2) {
            canvas.drawCircle(
                thirdDigitRect.exactCenterX(),
                thirdDigitRect.exactCenterY(),
                thirdDigitRect.width() / 8.0f,
                dotPaint
            )
        }
        if (length > 3) {
            canvas.drawCircle(
                fourthDigitRect.exactCenterX(),
                fourthDigitRect.exactCenterY(),
                fourthDigitRect.width() / 8.0f,
                dotPaint
            )
        }
    }
}
