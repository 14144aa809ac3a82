/*
 * Renders one day of the schedule, with the day name and number, one row per shift and an optional
 * interview row stacked below them. Because list views are reused, bind does not rebuild the view
 * from scratch. It counts the shift rows already attached to the inner ConstraintLayout, inflates
 * or removes rows until that count equals the number of shifts, and then binds each shift to the
 * row at the same index. The interview row is handled last, because its position depends on how
 * many shift rows sit above it.
 */
package com.teldaria.bluecrew.ui.screens.schedule.items

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.view.isVisible
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.data.models.Day
import com.teldaria.bluecrew.domain.chat.dpToPx
import com.teldaria.bluecrew.ui.base.extensions.inflateView

data class ScheduleDayItem(
    override val day: Day,
    private val dayName: String,
    private val shifts: List<ScheduleRow.ShiftRow>,
    private val hasInterview: Boolean,
    private val isToday: Boolean
) : ScheduleItem {

    /**
     * The layout resource id doubles as the view type, so today's entry and ordinary days use
     * different layouts.
     */
    override val viewType = if (isToday) R.layout.item_schedule_today else R.layout.item_schedule_day
    /**
     * Taken from the day's hash with no offset, so it differs from the find item (+1) and the
     * upcoming item (+2) built for the same day.
     */
    override val itemId = day.hashCode().toLong()

    /**
     * Rows are inset 56dp for today and 72dp for other days, and only non-today rows get a 16dp
     * end inset.
     */
    private val startMargin = if (isToday) dpToPx(56) else dpToPx(72)
    private val endMargin = if (isToday) 0 else dpToPx(16)

    override fun bind(view: View, listener: View.OnClickListener?) {
        view.apply {
            findViewById<TextView>(R.id.tvDayName).text = dayName
            findViewById<TextView>(R.id.tvDayNumber).text = day.day.toString()

            // The safe call leaves layouts that lack this view untouched.
            findViewById<TextView>(ViewIds.tvNoWorkToday)?.isVisible = shifts.isEmpty()

            val chat = findViewById<ConstraintLayout>(
                if (isToday) {
                    R.id.clScheduleToday
                } else {
                    R.id.clScheduleDay
                }
            )

            // Both lookups go by view id among direct children, so rows inflated by an earlier
            // bind are found and reused.
            val interviewView = chat.children.findLast { it.id == R.id.bInterviewSubItem }
            val scheduleItems = chat.children.filter { it.id == R.id.clScheduleItem }.toMutableList()

            val scheduleSize = scheduleItems.size
            val shiftsSize = shifts.size

            // Each missing row is inflated and placed at its index, so after these branches the
            // list holds exactly as many rows as there are shifts.
            if (scheduleSize < shiftsSize) {
                for (i in scheduleSize until shiftsSize) {
                    scheduleItems.add(
                        chat.inflateView(shifts[i].layoutRes, true).also {
                            it.setupConstraints(i)
                        }
                    )
                }
            } else if (scheduleSize > shiftsSize) {
                // takeLast copies the surplus into a new list, so removing items from
                // scheduleItems during forEach does not disturb the iteration.
                scheduleItems.takeLast(scheduleSize - shiftsSize).forEach {
                    chat.removeView(it)
                    scheduleItems.remove(it)
                }
            }

            // Relies on the resizing above, which makes every index of shifts valid in
            // scheduleItems.
            shifts.forEachIndexed { index, scheduleRow ->
                scheduleRow.bind(scheduleItems[index], listener)
            }

            // With no interview, any existing row is dropped. With one, the row is placed in the
            // slot after the last shift, either reusing the existing view or inflating a new one,
            // and its binding receives the whole day view.
            if (!hasInterview) {
                interviewView?.let { chat.removeView(it) }
            } else if (interviewView != null) {
                interviewView.setupConstraints(shifts.size)
                ScheduleRow.InterviewRow(isToday).bind(view, listener)
            } else {
                val interviewRow = ScheduleRow.InterviewRow(isToday)
                chat.inflateView(interviewRow.layoutRes, true).also {
                    it.setupConstraints(shifts.size)
                }
                interviewRow.bind(view, listener)
            }
        }
    }

    /**
     * Pins the view to both sides of the parent and hangs it from tvDayNumber, 72dp apart per
     * slot: position 0 gives 8dp, 1 gives 80dp and 2 gives 152dp.
     */
    private fun View.setupConstraints(position: Int) {
        (layoutParams as ConstraintLayout.LayoutParams).apply {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = R.id.tvDayNumber

            marginStart = startMargin
            marginEnd = endMargin

            topMargin = dpToPx(position * 72 + 8)

            // Assigning the params back makes the view pick up the edited constraints and request
            // a new layout.
            layoutParams = this
        }
    }
}
