/*
 * Binds one week row: it sets the seven day labels from a string array, then highlights each run
 * of consecutive true entries in workdays. For each run, one of four background views is stretched
 * across ConstraintLayout constraints from the run's first day label to its last. findRunEnd finds
 * where each run ends, and dayViewId maps index 0 (Sunday) through 6 to a label view. equals and
 * hashCode compare weekId, dateText and workdays.
 */
package com.teldaria.bluecrew.ui.base.items

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.base.extensions.getStringArray
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem
import kotlinx.android.synthetic.main.item_week.view.*

class ScheduleItem(
    val weekId: Int,
    val dateText: String,
    val workdays: List<Boolean>
) : ListItem {

    private val layoutId = R.layout.item_week
    override val itemId: Long = weekId.toLong()

    override val viewType: Int get() = layoutId

    override fun bind(view: View, listener: View.OnClickListener?) {

        // Rows are recycled, so every background is hidden first; a week with fewer runs would
        // otherwise show stale highlights.
        view.bgWeek1.isVisible = false
        view.bgWeek2.isVisible = false
        view.bgWeek3.isVisible = false
        view.bgWeek4.isVisible = false

        // The array needs at least seven entries, Sunday first, to match dayViewId.
        val days = view.getStringArray(R.array.week_abbrs)
        view.sunday.text = days[0]
        view.monday.text = days[1]
        view.tuesday.text = days[2]
        view.wednesday.text = days[3]
        view.thursday.text = days[4]
        view.friday.text = days[5]
        view.saturday.text = days[6]

        // Each run of consecutive work days is spanned by its own background view.
        var currentView: View = view.bgWeek1
        var index = 0
        // For workdays [F,T,T,F,T,F,F], bgWeek1 spans Monday to Tuesday, index jumps to 3, then
        // bgWeek2 spans Thursday alone; bgWeek3 and bgWeek4 stay hidden.
        while (index < workdays.size) {
            if (workdays[index]) {
                currentView.isVisible = true
                val layoutParams = currentView.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.startToStart = dayViewId(index)
                val runEnd = findRunEnd(index)
                layoutParams.endToEnd = dayViewId(runEnd)
                index = runEnd + 1
                // Seven days hold at most four separate runs (T,F,T,F,T,F,T), so four background
                // views are enough.
                val nextView = when (currentView.id) {
                    R.id.bgWeek1 -> view.bgWeek2
                    R.id.bgWeek2 -> view.bgWeek3
                    else -> view.bgWeek4
                }
                // Reassigning the params makes the view apply the changed constraints.
                currentView.layoutParams = layoutParams
                currentView = nextView
                continue
            }
            index++
        }

        view.tvJobWeekDate.text = dateText

    }

    // Index of the last work day in the run that starts at runIndex.
    private fun findRunEnd(runIndex: Int): Int {
        for (i in runIndex until workdays.size) {
            // From index 4 in [..,T,F], i=5 is false, so 4 is returned; a run reaching the list
            // end returns the last index.
            if (!workdays[i]) return i - 1
            else if (i == workdays.size - 1)  return i
        }
        // Reached only when runIndex is at or past the end of workdays.
        return runIndex
    }

    override fun equals(other: Any?) = when {
        this === other -> true
        other !is ScheduleItem -> false
        weekId != other.weekId -> false
        dateText != other.dateText -> false
        workdays != other.workdays -> false
        else -> true
    }

    // Mixes the same three fields equals compares, with a multiplier of 31, so equal items hash
    // alike.
    override fun hashCode() = weekId.hashCode().let {
        var result = it * 31
        result += dateText.hashCode()
        result * 31 + workdays.hashCode()
    }

    override fun toString() = "WeekItem(id=$weekId, dateText=$dateText, workdays=$workdays)"

    // Any index outside 0..6 yields -1.
    private fun dayViewId(dayIndex: Int) = when (dayIndex) {
        0 -> R.id.sunday
        1 -> R.id.monday
        2 -> R.id.tuesday
        3 -> R.id.wednesday
        4 -> R.id.thursday
        5 -> R.id.friday
        6 -> R.id.saturday
        else -> -1
    }
}
