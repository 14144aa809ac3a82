/*
 * Draws a two-week calendar strip: a row of seven weekday labels, then the week containing
 * selectedDay and the week after it, each day as its number over an optional coloured circle, with
 * a ring around the selected day. onMeasure fixes the vertical geometry and the tap bounds of each
 * column. layoutDays fills the fourteen DayItem entries from the shared calendar and places the
 * ring horizontally, and onDraw only paints from these arrays. Fill colours come from dayColors,
 * keyed by each day's toDayInt value. A tap on a day stores that Day in tag before the click
 * listener fires.
 */
package com.teldaria.bluecrew.ui.base.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorRes
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.collections.IndexedArraySet
import com.teldaria.bluecrew.data.models.Day
import com.teldaria.bluecrew.data.util.addDays
import com.teldaria.bluecrew.data.util.startOfWeek
import com.teldaria.bluecrew.ui.base.extensions.dpToPx
import com.teldaria.bluecrew.ui.base.extensions.dpToPxFloat
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.extensions.getStringArray
import com.teldaria.bluecrew.ui.base.extensions.measureView
import com.teldaria.bluecrew.ui.base.extensions.spToPxFloat
import com.teldaria.bluecrew.ui.base.status.StatusColor
import java.util.Calendar
import kotlin.math.min

class ScheduleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Shared cursor that layoutDays sets to the start of the week and then moves forward one day
     * per cell.
     */
    private val calendar = Calendar.getInstance()

    private var weekStartDay = Day(calendar)
    /**
     * Width used by the last full day layout; a different width forces the x positions to be
     * recomputed.
     */
    private var lastWidth = 0
    /**
     * Column of selectedDay in the top row, used to place the ring.
     */
    private var selectedIndex = 0

    // State
    var dayColors: IndexedArraySet<StatusColor> = IndexedArraySet()
        set(value) {
            // Assigning an equal set skips re-resolving the paints and redrawing.
            if (field == value) return
            field = value
            refreshItemPaints()
            invalidate()
        }
    var selectedDay = weekStartDay
        set(value) {
            if (field == value) return
            field = value
            // If the new day is already in the top row and the width is unchanged, layoutDays only
            // moves the ring; otherwise it rebuilds both rows so that this day's week becomes the
            // top row.
            layoutDays(width)
            invalidate()
        }

    // Paints
    private val dayTextPaint = createTextPaint(R.color.black_t87)
    private val weekdayTextPaint = createTextPaint(R.color.black_t54)
    private val selectedTextPaint = createTextPaint(R.color.white)

    private val bluePaint = createFillPaint(StatusColor.BLUE.lightColorRes)
    private val greenPaint = createFillPaint(StatusColor.GREEN.lightColorRes)
    private val greyPaint = createFillPaint(StatusColor.GREY.lightColorRes)
    /**
     * Orange uses the full colour rather than the light one, and drawDayItem pairs it with white
     * text.
     */
    private val orangePaint = createFillPaint(StatusColor.ORANGE.colorRes)
    private val redPaint = createFillPaint(StatusColor.RED.lightColorRes)
    private val outlinePaint = Paint().apply {
        color = getColorCompat(R.color.black_t87)
        isAntiAlias = true
        strokeWidth = (dpToPxFloat(1) * 1.5f)
        style = Paint.Style.STROKE
    }

    // Layout helper components
    private val highlightRect = RectF()
    /**
     * One entry per column, filled by onMeasure and layoutDays and read by every onDraw.
     */
    private val labelPositions = Array(7) { PointF() }
    private val topBounds = Array(7) { RectF() }
    private val bottomBounds = Array(7) { RectF() }
    /**
     * Placeholders with x = 0, which layoutDays treats as not yet laid out.
     */
    private val topItems = Array(7) { DayItem(weekStartDay, 0f, 0f) }
    private val bottomItems = Array(7) { DayItem(weekStartDay, 0f, 0f) }
    private val weekAbbrs = getStringArray(R.array.week_abbrs)

    /**
     * Tap and fill bounds are shrunk by this amount on each side, and the ring adds it back, so a
     * gap separates the fill from the ring.
     */
    private val innerPadding = dpToPxFloat(3)

    /**
     * Keeps each day and its position and swaps only the fill paint; DayItem is immutable, so each
     * entry is replaced by a copy.
     */
    private fun refreshItemPaints() {
        for (i in topItems.indices) {
            topItems[i] = topItems[i].copy(paint = paintFor(topItems[i].day))
            bottomItems[i] = bottomItems[i].copy(paint = paintFor(bottomItems[i].day))
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (hasOnClickListeners()) {
            if (event.action == MotionEvent.ACTION_UP) {
                // The top row is checked first, then the bottom; the rows are vertically apart, so
                // at most one cell can match.
                var index = topBounds.indexOfFirst { it.contains(event.x, event.y) }
                var item = if (index != -1) topItems[index] else null
                if (item == null) {
                    index = bottomBounds.indexOfFirst { it.contains(event.x, event.y) }
                    item = if (index != -1) bottomItems[index] else null
                }
                if (item != null) {
                    // The listener reads tag to learn which day was tapped.
                    tag = item.day
                    performClick()
                }
                // The click is performed above, so the base handling gets a cancel and does not
                // click a second time, nor when no day was hit.
                event.action = MotionEvent.ACTION_CANCEL
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = measureView(
            widthMeasureSpec, heightMeasureSpec, dpToPx(280), dpToPx(126)
        )
        val width = size.width
        setMeasuredDimension(width, size.height)

        val cellW = (width / 7.0f)
        // The circle is 40dp wide unless the cell is narrower; at a width of 280dp each cell is
        // 40dp and the circle fills it, while at 210dp the circle shrinks to 30dp, and
        // centerOffset centres it in its cell.
        val circleD = min(dpToPxFloat(40), cellW)
        val centerOffset = (cellW - circleD) / 2.0f
        val topOffset = dpToPxFloat(30)
        // The bottom row starts 8dp below the top circles: 38dp + circleD equals the 30dp top
        // offset plus circleD plus 8dp.
        val bottomOffset = dpToPxFloat(38) + circleD

        val topInnerTop = topOffset + innerPadding
        val topInnerBottom = topOffset + circleD - innerPadding
        val bottomInnerTop = bottomOffset + innerPadding
        val bottomInnerBottom = bottomOffset + circleD - innerPadding

        // Center text.
        val offset = -(dayTextPaint.descent() + dayTextPaint.ascent()) / 2.0f

        // Ascent is negative, so offset moves the baseline down by half the text height and
        // centres the glyphs on the given y; the weekday labels centre 15dp from the top (8dp plus
        // half of 14dp).
        val weekY = dpToPxFloat(8) + (dpToPxFloat(14)) / 2.0f + offset
        // topTextY is relative to a row's top edge, so the bottom row reuses it by adding
        // bottomOffset.
        val topTextY = circleD / 2.0f + offset
        val bottomTextY = bottomOffset + topTextY
        val topY = topOffset + topTextY

        for (i in 0 until 7) {
            val cellX = (centerOffset + (cellW * i))
            val innerLeft = cellX + innerPadding
            val innerRight = cellX + circleD - innerPadding
            // Get the weekday label positions
            labelPositions[i].x = centerTextX(cellW, weekAbbrs[i], i)
            labelPositions[i].y = weekY
            // Get the day bounds
            topBounds[i].set(innerLeft, topInnerTop, innerRight, topInnerBottom)
            bottomBounds[i].set(innerLeft, bottomInnerTop, innerRight, bottomInnerBottom)
            // Get the days text positions
            topItems[i] = topItems[i].copy(y = topY)
            // Only y is set here; day, x and paint come from layoutDays.
            bottomItems[i] = bottomItems[i].copy(y = bottomTextY)
        }
        // The ring's vertical extent is the full circle in the top row; its left and right come
        // from layoutDays.
        highlightRect.apply {
            top = topOffset
            bottom = topOffset + circleD
        }
        // Lays out the days with the newly measured width, so the x positions match it before the
        // first draw.
        layoutDays(width)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        layoutDays(width)
    }

    override fun onDraw(canvas: Canvas) {
        for (i in 0 until 7) {
            canvas.drawText(weekAbbrs[i], labelPositions[i].x, labelPositions[i].y, weekdayTextPaint)
            drawDayItem(canvas, topItems[i], topBounds[i])
            drawDayItem(canvas, bottomItems[i], bottomBounds[i])
        }
        // The ring is drawn last, so it sits over the fills.
        canvas.drawOval(highlightRect, outlinePaint)
    }

    private fun drawDayItem(canvas: Canvas, item: DayItem, rect: RectF) {
        if (item.paint != null) {
            canvas.drawOval(rect, item.paint)
        }
        // The number is drawn at the item's precomputed left edge and baseline, in white only over
        // the orange fill.
        canvas.drawText(
            item.day.day.toString(),
            item.x,
            item.y,
            if (item.paint === orangePaint) selectedTextPaint else dayTextPaint
        )
    }

    private fun paintFor(day: Day): Paint? {
        // A day with no entry in dayColors gets no paint and is drawn as a plain number.
        val color = dayColors[day.toDayInt()] ?: return null
        return when (color) {
            StatusColor.BLUE -> bluePaint
            StatusColor.GREEN -> greenPaint
            StatusColor.GREY -> greyPaint
            StatusColor.ORANGE -> orangePaint
            StatusColor.RED -> redPaint
        }
    }

    private fun layoutDays(width: Int) {
        selectedIndex = topItems.indexOfFirst { it.day == selectedDay }
        // Only set the item positions if the selected day isn't shown, they're empty or the width changes
        if (selectedIndex == -1 || topItems[6].x == 0f || lastWidth != width) {
            weekStartDay = Day().apply {
                // Calendar months are zero-based, hence the minus one; the time is zeroed before
                // startOfWeek moves to the week start.
                calendar.set(selectedDay.year, selectedDay.month - 1, selectedDay.day, 0, 0, 0)
                calendar.startOfWeek()
            }

            val cellW = width / 7.0f
            for ((index, item) in topItems.withIndex()) {
                val day = Day(calendar)
                topItems[index] = item.copy(
                    day = day,
                    x = centerTextX(cellW, day.day.toString(), index),
                    paint = paintFor(day)
                )
                // The calendar keeps advancing, so the bottom row continues where the top row
                // stopped, with the following week.
                calendar.addDays(1)
            }
            // Found again after the rebuild, since the top row now holds a different week.
            selectedIndex = topItems.indexOfFirst { it.day == selectedDay }
            for ((index, item) in bottomItems.withIndex()) {
                val day = Day(calendar)
                bottomItems[index] = item.copy(
                    day = day,
                    x = centerTextX(cellW, day.day.toString(), index),
                    paint = paintFor(day)
                )
                calendar.addDays(1)
            }
            lastWidth = width
        }
        // Widens the selected bounds back by innerPadding, so the ring spans circleD horizontally,
        // matching its vertical extent from onMeasure.
        highlightRect.left = topBounds[selectedIndex].left - innerPadding
        highlightRect.right = topBounds[selectedIndex].right + innerPadding
    }

    /**
     * Returns the left edge that centres the text in column index; e.g. cellW 40, index 2 and text
     * width 16 give (5*40 - 16)/2 = 92, which is 80 + 20 - 8.
     */
    private fun centerTextX(cellW: Float, text: String, index: Int): Float {
        // 1/2 cell to the left (the left edge), one cell over (index), center (text bounds)
        return (((index * 2) + 1) * cellW - dayTextPaint.measureText(text)) / 2.0f
    }

    private fun createTextPaint(@ColorRes colorRes: Int): TextPaint {
        return TextPaint().apply {
            color = getColorCompat(colorRes)
            isAntiAlias = true
            textSize = spToPxFloat(14)
        }
    }

    private fun createFillPaint(@ColorRes colorRes: Int): Paint {
        return Paint().apply {
            color = getColorCompat(colorRes)
            isAntiAlias = true
            style = Paint.Style.FILL
        }
    }

    /**
     * x is the text's left edge, y its baseline, and a null paint means no circle is drawn.
     */
    data class DayItem(
        val day: Day,
        val x: Float,
        val y: Float,
        val paint: Paint? = null
    )
}
