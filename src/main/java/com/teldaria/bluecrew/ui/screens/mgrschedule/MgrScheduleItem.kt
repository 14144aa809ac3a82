/*
 * Describes one row of the manager schedule list as an immutable value whose colours, texts,
 * margins and visibility flags are all computed beforehand; bind() only copies them onto the row's
 * views. The list orders rows by start time and then job title, and identifies each row by its job
 * id and shift. The four row icons are tinted white on first use, kept in the companion object and
 * reused by every later bind.
 */
package com.teldaria.bluecrew.ui.screens.mgrschedule

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.models.Day
import com.teldaria.bluecrew.ui.base.extensions.getTintedDrawable
import com.teldaria.bluecrew.ui.base.extensions.setDrawablesRelative
import com.teldaria.bluecrew.ui.base.extensions.setTaggedClickListener
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem
import kotlinx.android.synthetic.main.item_mgr_schedule.view.*
import java.util.Date

data class MgrScheduleItem(
    val colorBackground: Int,
    val colorDateText: Int,
    val colorText: Int,
    val day: Day,
    val dayNumberVisibility: Int = View.GONE,
    val dayOfWeek: String,
    val hasConfirmedWorkers: Boolean = false,
    val jobId: Int,
    val jobTitle: String,
    val marginBottom: Int = 0,
    val marginTop: Int = 0,
    val shift: Int,
    val showDetailsVisibility: Int = View.GONE,
    val startTime: Date,
    val timeRange: String = "",
    val workerCount: String = "",
    val workerCountVisibility: Int = View.GONE,
    val workersOnLunch: String = "",
    val workersClockedIn: String = "",
    val workersClockedOut: String = ""
) : ListItem {

    /**
     * Derived from job id and shift alone, e.g. job 12, shift 3 hashes the string "12|3", so
     * rebuilding the item with new counts or colours keeps the same id.
     */
    override val itemId = "$jobId|$shift".hashCode().toLong()
    override val viewType = R.layout.item_mgr_schedule

    /**
     * Sorts by startTime, with jobTitle breaking ties; any other ListItem type compares as equal.
     */
    override fun compareTo(other: ListItem): Int =
        if (other is MgrScheduleItem) {
            compareBy<MgrScheduleItem>({ it.startTime }, { it.jobTitle }).compare(this, other)
        } else {
            0
        }

    override fun bind(itemView: View, itemListener: View.OnClickListener?) {
        // Assumes the parent supplies margin layout params; any other type makes this cast throw.
        val layoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
        // Only the top and bottom margins change, so rows can be spaced per item while the side
        // margins set by the layout stay.
        layoutParams.setMargins(
            layoutParams.leftMargin,
            marginTop,
            layoutParams.rightMargin,
            marginBottom
        )
        // Assigning the params back makes the view apply the new margins.
        itemView.layoutParams = layoutParams

        itemView.tvDayNumber.visibility = dayNumberVisibility
        itemView.tvDayName.visibility = dayNumberVisibility
        // Date texts are written only when shown; a hidden header keeps whatever text it had from
        // an earlier bind.
        if (dayNumberVisibility == View.VISIBLE) {
            itemView.tvDayName.text = dayOfWeek
            itemView.tvDayName.setTextColor(colorDateText)
            itemView.tvDayNumber.text = "${day.day}"
            itemView.tvDayNumber.setTextColor(colorDateText)
        }
        // SRC mode paints the background entirely in colorBackground, ignoring the drawable's own
        // colours.
        itemView.background.setColorFilter(colorBackground, PorterDuff.Mode.SRC)

        itemView.tvJobTime.text = timeRange
        itemView.tvJobTitle.setTextColor(colorText)
        itemView.tvJobTitle.text = jobTitle

        itemView.tvWorkerCount.visibility = workerCountVisibility
        itemView.tvWorkerCount.text = workerCount
        itemView.tvWorkerCount.setDrawablesRelative(loadSupervisorIcon(itemView))

        itemView.tvClockedIn.visibility = showDetailsVisibility
        itemView.tvClockedIn.text = workersClockedIn
        itemView.tvClockedIn.setDrawablesRelative(loadAlarmOnIcon(itemView))

        itemView.tvClockedOut.visibility = showDetailsVisibility
        itemView.tvClockedOut.text = workersClockedOut
        itemView.tvClockedOut.setDrawablesRelative(loadAlarmOffIcon(itemView))

        itemView.tvLunch.visibility = showDetailsVisibility
        itemView.tvLunch.text = workersOnLunch
        itemView.tvLunch.setDrawablesRelative(loadRestaurantIcon(itemView))

        // Tags the row with itemId so one shared listener can tell which row was tapped.
        itemView.setTaggedClickListener(itemId, itemListener)
    }

    companion object {

        /**
         * Cached for the life of the class, so the first view's resources decide the drawable and
         * the same instance is used on every row.
         */
        private var supervisorIcon: Drawable? = null

        /**
         * Loads and tints the icon only while the cache is empty; later calls return the cached
         * drawable.
         */
        private fun loadSupervisorIcon(view: View): Drawable? {
            if (supervisorIcon == null) {
                supervisorIcon = view.getTintedDrawable(
                    R.drawable.ic_supervisor_account_24dp,
                    Color.WHITE
                )
            }
            return supervisorIcon
        }

        private var alarmOnIcon: Drawable? = null

        private fun loadAlarmOnIcon(view: View): Drawable? {
            if (alarmOnIcon == null) {
                alarmOnIcon = view.getTintedDrawable(
                    R.drawable.ic_alarm_on_24dp,
                    Color.WHITE
                )
            }
            return alarmOnIcon
        }

        private var alarmOffIcon: Drawable? = null

        private fun loadAlarmOffIcon(view: View): Drawable? {
            if (alarmOffIcon == null) {
                alarmOffIcon = view.getTintedDrawable(
                    R.drawable.ic_alarm_off_24dp,
                    Color.WHITE
                )
            }
            return alarmOffIcon
        }

        private var restaurantIcon: Drawable? = null

        private fun loadRestaurantIcon(view: View): Drawable? {
            if (restaurantIcon == null) {
                restaurantIcon = view.getTintedDrawable(
                    R.drawable.ic_restaurant_menu_24dp,
                    Color.WHITE
                )
            }
            return restaurantIcon
        }
    }
}
