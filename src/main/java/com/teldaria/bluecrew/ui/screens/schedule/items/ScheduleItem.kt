/*
 * Common type for schedule list entries, each tied to a Day. When two entries are ordered, the one
 * with the smaller item id comes first.
 */
package com.teldaria.bluecrew.ui.screens.schedule.items

import com.teldaria.bluecrew.data.models.Day
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem

sealed interface ScheduleItem : ListItem {
    val day: Day

    // Orders schedule items by their item id
    override fun compareTo(other: ListItem): Int {
        val id = itemId
        val otherId = other.itemId
        // An explicit three-way comparison avoids subtracting Longs, which could overflow or lose
        // bits when narrowed to an Int.
        return when {
            id < otherId -> -1
            id == otherId -> 0
            else -> 1
        }
    }
}
