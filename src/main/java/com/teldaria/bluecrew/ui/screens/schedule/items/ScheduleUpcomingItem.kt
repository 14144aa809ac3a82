/*
 * Entry for an upcoming day that only shows its static layout, so bind does nothing. Its id is
 * offset by 2 from the day's hash.
 */
package com.teldaria.bluecrew.ui.screens.schedule.items

import android.view.View
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.models.Day

class ScheduleUpcomingItem(
    override val day: Day
) : ScheduleItem {

    override val viewType = R.layout.item_schedule_upcoming
    override val itemId = (day.hashCode() + 2).toLong()

    override fun bind(view: View, listener: View.OnClickListener?) = Unit
}
