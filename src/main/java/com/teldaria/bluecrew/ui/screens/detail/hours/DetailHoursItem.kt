/*
 * Builds one row of a detail hours list, showing a clock label, its time, an icon and connector
 * lines above and below. bind derives a single active state from the two flags: editable and not
 * yet edited. That state picks the tint, fonts, warning and edit button, and it gates the click
 * listener. equals and hashCode cover every constructor value, so any changed field makes two
 * items unequal.
 */
package com.teldaria.bluecrew.ui.screens.detail.hours

import android.graphics.Color
import android.util.Size
import android.view.View

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.base.extensions.AppFonts
import com.teldaria.bluecrew.ui.base.extensions.dpToPx
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.extensions.setDrawablesRelativeSized
import com.teldaria.bluecrew.ui.base.extensions.setTaggedClickListener
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem

import kotlinx.android.synthetic.main.subitem_detail_hours.view.*

class DetailHoursItem(
    private val stableId: Long,
    private val clockTime: String?,
    private val clockType: String,
    @DrawableRes private val icon: Int,
    private val isEditable: Boolean,
    private val isTimeEdited: Boolean,
    @ColorInt private val defaultTintColor: Int
): ListItem {
    // The layout resource also serves as the view type, so every row of this class shares one view
    // type.
    private val layoutId: Int = R.layout.subitem_detail_hours
    override val viewType get() = layoutId
    override val itemId get() = stableId

    override fun bind(view: View, listener: View.OnClickListener?) {
        // Example: editable and unedited gives active, a red tint, MEDIUM font and a visible
        // warning. Editable and already edited gives the default tint with REGULAR_BOLD. Not
        // editable gives the default tint with black_t87 text.
        val isActive = isEditable && !isTimeEdited
        val tintColor: Int = if (isActive) view.getColorCompat(R.color.status_red) else defaultTintColor
        view.tvClockType.setDrawablesRelativeSized(icon, tintColor = tintColor)
        view.tvClockType.text = clockType
        view.tvClockType.setTextColor(when {
            isActive -> tintColor
            isTimeEdited -> defaultTintColor
            else -> view.getColorCompat(R.color.black_t87)
        })
        view.tvClockType.typeface = when {
            isActive -> AppFonts.MEDIUM
            isTimeEdited -> AppFonts.REGULAR_BOLD
            else -> AppFonts.REGULAR
        }
        view.tvTime.text = clockTime
        // tvTime copies its colour and typeface from tvClockType, so it must be set after both
        // have been assigned.
        view.tvTime.setTextColor(view.tvClockType.textColors)
        view.tvTime.typeface = view.tvClockType.typeface
        // stableId doubles as the row's place in the timeline. Id 0 hides the top line and id 2
        // hides the bottom line, so with ids 0, 1 and 2 the lines join only between rows.
        view.lineTop.visibility = if (stableId != 0L) View.VISIBLE else View.GONE
        view.lineBottom.visibility = if (stableId != 2L) View.VISIBLE else View.GONE
        view.lineTop.setBackgroundColor(tintColor)
        view.lineBottom.setBackgroundColor(tintColor)
        view.tvWarning.visibility = if (isActive) View.VISIBLE else View.GONE
        view.bEdit.setDrawablesRelativeSized(R.drawable.ic_create_24dp, tintColor = Color.WHITE, size = Size(view.dpToPx(20), view.dpToPx(20)))
        view.bEdit.visibility = if (isActive) View.VISIBLE else View.GONE
        // Only an active row gets the listener, passed with 210. Other rows clear it, so a
        // recycled view cannot keep a listener from an earlier active row.
        if (isActive) {
            view.bEdit.setTaggedClickListener(210, listener)
        } else {
            view.bEdit.setOnClickListener(null)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DetailHoursItem) return false
        if (stableId != other.stableId) return false
        if (clockTime != other.clockTime) return false
        if (clockType != other.clockType) return false
        if (icon != other.icon) return false
        if (isEditable != other.isEditable) return false
        if (isTimeEdited != other.isTimeEdited) return false
        if (defaultTintColor != other.defaultTintColor) return false
        return true
    }

    override fun hashCode(): Int {
        var result = stableId.hashCode()
        // A null clockTime adds 0, matching equals, where two null times count as equal.
        result = 31 * result + (clockTime?.hashCode() ?: 0)
        result = 31 * result + clockType.hashCode()
        result = 31 * result + icon
        result = 31 * result + (if (isEditable) 1 else 0)
        result = 31 * result + (if (isTimeEdited) 1 else 0)
        result = 31 * result + defaultTintColor
        return result
    }

    override fun toString(): String {
        return "DetailHoursItem(stableId=$stableId, clockTime=$clockTime, clockType=$clockType, icon=$icon, isEditable=$isEditable, isTimeEdited=$isTimeEdited, defaultTintColor=$defaultTintColor)"
    }

}
