package com.teldaria.bluecrew.ui.screens.schedule.items

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.status.StatusColor

/**
 * A row inside a schedule day: one per shift, plus the interview row.
 */
sealed class ScheduleRow {
    abstract val layoutRes: Int

    abstract fun bind(view: View, listener: View.OnClickListener?)

    /**
     * Rows of one day sort by start time. A tap hands the row itself to the listener as the tag.
     */
    data class ShiftRow(
        val color: StatusColor,
        val distance: String?,
        val statusText: String?,
        val icon: Int,
        val jobId: String,
        val progress: Int,
        val shift: Int,
        val startTime: Long,
        val timeRange: String?,
        val title: String
    ) : ScheduleRow(), Comparable<ShiftRow> {

        override val layoutRes get() = R.layout.subitem_schedule_shift

        override fun compareTo(other: ShiftRow) = startTime.compareTo(other.startTime)

        override fun bind(view: View, listener: View.OnClickListener?): Unit = view.run {
            tag = this@ShiftRow
            setOnClickListener(listener)
            findViewById<ProgressBar>(R.id.pbShiftProgress).progress = progress
            findViewById<View>(R.id.vShiftColor).setBackgroundColor(getColorCompat(color.colorRes))
            findViewById<ImageView>(R.id.ivShiftIcon).setImageResource(icon)
            findViewById<TextView>(R.id.tvShiftTitle).text = title
            findViewById<TextView>(R.id.tvShiftTime).apply { text = timeRange; isVisible = timeRange != null }
            findViewById<TextView>(R.id.tvShiftStatus).apply { text = statusText; isVisible = statusText != null }
            findViewById<TextView>(R.id.tvShiftDistance).apply { text = distance; isVisible = distance != null }
        }
    }

    data class InterviewRow(val isToday: Boolean) : ScheduleRow() {

        override val layoutRes get() = R.layout.subitem_schedule_interview

        /**
         * Takes the whole day view and wires the interview row inside it.
         */
        override fun bind(view: View, listener: View.OnClickListener?) {
            view.findViewById<View>(R.id.bInterviewSubItem).setOnClickListener(listener)
        }
    }
}
