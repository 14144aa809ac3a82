/*
 * Shows a single "find jobs" button for a day, with the given title and an accent-tinted work icon
 * at its end. The click listener is attached together with this item's id.
 */
package com.teldaria.bluecrew.ui.screens.schedule.items

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.data.models.Day
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.extensions.setDrawablesRelativeSized
import com.teldaria.bluecrew.ui.base.extensions.setTaggedClickListener

data class ScheduleFindItem(
    override val day: Day,
    val title: String
) : ScheduleItem {

    override val viewType = R.layout.item_schedule_find
    /**
     * Offset by 1 from the day's hash, which keeps it apart from the day item and the upcoming
     * item of the same day.
     */
    override val itemId = (day.hashCode() + 1).toLong()

    override fun bind(view: View, listener: View.OnClickListener?) {
        view.findViewById<AppCompatButton>(ViewIds.bFindJobs).apply {
            setTaggedClickListener(itemId, listener)
            setDrawablesRelativeSized(
                tintColor = getColorCompat(R.color.accent),
                endRes = R.drawable.ic_work_24dp
            )
            text = title
        }
    }
}
