/*
 * Derives a shift's status colour and its clock-in and clock-out labels from its HoursStatus.
 * Statuses starting with OFFSITE give an offsite clock-in label, and statuses ending in OFFSITE
 * give an offsite clock-out label. Otherwise the label is the formatted time, or the missing
 * string when that time is null.
 */
package com.teldaria.bluecrew.ui.base.extensions

import com.teldaria.bluecrew.domain.chat.getString as getString2
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.HoursStatus
import com.teldaria.bluecrew.data.models.Workshift
import com.teldaria.bluecrew.data.util.formatTime
import com.teldaria.bluecrew.domain.chat.getString
import com.teldaria.bluecrew.ui.base.status.StatusColor

val Workshift.statusColor: StatusColor
    get() {
        // The when covers every HoursStatus plus null, so adding an enum value will not compile
        // until it is given a colour.
        return when (status) {
            null -> StatusColor.GREY
            HoursStatus.HIDDEN,
            HoursStatus.DAY_OFF -> StatusColor.GREY
            HoursStatus.APPROVED,
            HoursStatus.ONSITE_ONSITE -> StatusColor.GREEN
            HoursStatus.NO_SHOW,
            HoursStatus.MISSING_MISSING,
            HoursStatus.OFFSITE_OFFSITE,
            HoursStatus.OFFSITE_ONSITE,
            HoursStatus.ONSITE_OFFSITE,
            HoursStatus.OFFSITE_MISSING,
            HoursStatus.ONSITE_MISSING -> StatusColor.RED
        }
    }

val Workshift.clockInText: String
    get() = when (status) {
        HoursStatus.OFFSITE_OFFSITE,
        HoursStatus.OFFSITE_ONSITE,
        HoursStatus.OFFSITE_MISSING -> getString2(R.string.offsite)
        else -> clockIn?.formatTime() ?: getString2(R.string.missing)
    }

val Workshift.clockOutText: String
    get() = when (status) {
        HoursStatus.ONSITE_OFFSITE,
        HoursStatus.OFFSITE_OFFSITE -> getString2(R.string.offsite)
        // These statuses show missing even when a clockOut time is present.
        HoursStatus.OFFSITE_MISSING,
        HoursStatus.ONSITE_MISSING -> getString2(R.string.missing)
        else -> clockOut?.formatTime() ?: getString2(R.string.missing)
    }
