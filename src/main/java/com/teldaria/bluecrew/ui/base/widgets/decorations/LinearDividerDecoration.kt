/*
 * Draws divider lines between the rows of a RecyclerView that uses a LinearLayoutManager.
 * getItemOffsets reserves a gap before every item except the first, and onDrawOver then draws a
 * line at the bottom edge of each attached child except the last, shifted right by offset. Color
 * and stroke width come from resources once, at construction, and live in the paint. Horizontal
 * lists get the spacing but throw when drawn.
 */
package com.teldaria.bluecrew.ui.base.widgets.decorations

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.domain.chat.getColor
import com.teldaria.bluecrew.domain.chat.getDimensionPixelSize

/**
 * Item decoration that draws a divider line between all elements of a vertical linear-layout [RecyclerView].
 */
class LinearDividerDecoration(
        private val offset: Float = 0f, // offset in pixels for x-position of the line
        @ColorRes private val colorRes: Int = R.color.divider
) : RecyclerView.ItemDecoration() {
    private val dividerPaint: Paint = Paint()

    init {
        dividerPaint.color = getColor(colorRes)
        dividerPaint.strokeWidth = getDimensionPixelSize(R.dimen.divider).toFloat()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val position = parent.getChildAdapterPosition(view)

        // Position 0 and RecyclerView.NO_POSITION (-1) get no gap.
        if (position < 1) return

        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            // The gap is the stroke width truncated, plus one: a 1.5 px stroke gives 2 px.
            outRect.top = dividerPaint.strokeWidth.toInt() + 1
        } else {
            outRect.left = dividerPaint.strokeWidth.toInt() + 1
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {

        if (getOrientation(parent) != LinearLayoutManager.VERTICAL) {
            // Offsets handle both orientations, but drawing handles only vertical.
            throw IllegalStateException("HORIZONTAL orientation not implemented")
        }


        val left = parent.paddingLeft.toFloat() + offset
        val right = (parent.width - parent.paddingRight).toFloat()

        (0..parent.childCount-2).forEach {
            // The range stops one short of the last attached child, so no line is drawn under it.
            // It is empty with fewer than two children.
            val child = parent.getChildAt(it)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // The line is centred on the child's bottom plus its margin, which is the start of the
            // gap reserved above the next item.
            val top = (child.bottom + params.bottomMargin).toFloat()

            c.drawLine(left, top, right, top, dividerPaint)
        }
    }

    private fun getOrientation(view: RecyclerView): Int {
        // Any other layout manager, or none at all, throws here.
        val layoutManager = view.layoutManager as? LinearLayoutManager ?: throw IllegalStateException("DividerItemDecoration requires LinearLayoutManager")

        return layoutManager.orientation
    }
}
