/*
 * Builds the ordered rows for a job detail list from a Job, a VIP countdown text and the company's
 * reviews. buildItems appends rows from top to bottom: an optional VIP or application banner, then
 * the title header, the schedule, and the address, requirement and description rows when they have
 * content. It ends with a review section. Each row gets a fixed numeric id. The view supplies the
 * user's saved coordinates for the distance text, and ReviewItemsMapper produces the review rows.
 */
package com.teldaria.bluecrew.ui.screens.recommended

import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.models.Job
import com.teldaria.bluecrew.data.models.Review
import com.teldaria.bluecrew.data.util.dayOfWeek
import com.teldaria.bluecrew.data.util.formatDateRange
import com.teldaria.bluecrew.data.util.formatDateTimeRange
import com.teldaria.bluecrew.data.util.isToday
import com.teldaria.bluecrew.domain.chat.getColor
import com.teldaria.bluecrew.domain.chat.getString
import com.teldaria.bluecrew.domain.services.LocationTracker
import com.teldaria.bluecrew.ui.base.dialog.SpannableBuilder
import com.teldaria.bluecrew.ui.base.extensions.toCoordinates
import com.teldaria.bluecrew.ui.base.items.ButtonItem
import com.teldaria.bluecrew.ui.base.items.DefaultItem
import com.teldaria.bluecrew.ui.base.items.JobInfoItem
import com.teldaria.bluecrew.ui.base.items.ScheduleItem
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem
import com.teldaria.bluecrew.ui.screens.reviews.ReviewItemsMapper

internal class JobDetailItems(private val view: RecommendedContract.RecommendedView) {

    fun buildItems(job: Job, vipTimer: CharSequence, reviews: List<Review>): List<ListItem> = arrayListOf<ListItem>().apply {
        // VIP is checked first, so a job that is both VIP and an application shows only the VIP
        // banner, and at most one banner appears.
        if (job.isVIP) {
            add(DefaultItem(1, getColor(R.color.grey_600), R.drawable.ic_alarm_on_24dp, R.drawable.ic_alarm_on_24dp, true, vipTimer, getColor(R.color.white)))
        } else if (job.isApplication) {
            add(DefaultItem(2, getColor(R.color.accent_500), R.drawable.ic_alarm_on_24dp, R.drawable.ic_alarm_on_24dp, true, getString(R.string.application), getColor(R.color.white)))
        }

        val title = SpannableBuilder().appendText(job.title)
        if (job.startTime.isToday()) {
            // The "starts today" suffix is added only when the start time falls on today, drawn in
            // the accent colour at 1.15 times the title size.
            title.space().appendStyled(R.string.rec_starts_today, getColor(R.color.accent_500), relativeSize = 1.15F)
        }
        add(JobInfoItem(3, job.logo, job.companyName, title,
                if (job.wage.isBlank()) "" else getString(R.string.per_hour, job.wage)))

        val date = job.startTime.formatDateRange(job.endTime) + "\n" + job.startTime.formatDateTimeRange(job.endTime)
        // There are seven flags, one per weekday; each shift sets the flag at dayOfWeek minus one,
        // so a value of 1 maps to index 0 and 7 to index 6.
        val daysOfWeek = mutableListOf(false, false, false, false, false, false, false)
        // Only the first seven shifts are read; later shifts mark no days, and two shifts on the
        // same day just set the same flag twice.
        job.shifts.take(7).forEach { daysOfWeek[it.day.toCalendar().dayOfWeek - 1] = true }
        add(ScheduleItem(4, date, daysOfWeek))

        // The user's saved coordinates are preferred; if they are null, the last tracked location
        // is used, and if both are null, null is passed.
        val address = job.address.displayAddress(view.user.address.coordinates
                ?: LocationTracker.lastLocation?.toCoordinates(), getString(R.string.miles_away))
        // An empty result means there is nothing to show, so the address button is left out.
        if (address.isNotEmpty()) {
            add(ButtonItem(5, iconStartRes = R.drawable.ic_place_24dp, isTextAllCaps = false, text = address))
        }

        if (job.dressCode.isNotBlank()) {
            add(DefaultItem(6, iconStartRes = R.drawable.ic_accessibility_24dp, text = job.dressCode))
        }

        if (job.isDrugScreen) {
            add(DefaultItem(7, iconStartRes = R.drawable.ic_local_pharmacy_24dp, text = getString(R.string.drug_screen)))
        }

        if (job.isPhoneScreen) {
            add(DefaultItem(8, iconStartRes = R.drawable.ic_ring_volume_24dp, text = getString(R.string.phone_screen)))
        }

        if (job.isOnsite) {
            add(DefaultItem(9, iconStartRes = R.drawable.ic_business_24dp, text = getString(R.string.onsite_interview)))
        }

        if (job.description.isNotBlank()) {
            add(DefaultItem(10, iconStartRes = R.drawable.ic_assignment_24dp, text = job.description))
        }

        if (reviews.isNotEmpty()) {
            // The header counts every review, even though at most three rows follow it.
            add(DefaultItem(11, iconStartRes = R.drawable.ic_rate_review_24dp, text = getString(R.string.company_reviews, reviews.size)))
            addAll(ReviewItemsMapper(view, reviews.take(3)).toItems())
            // The "more reviews" button appears only past three; for example, five reviews give
            // three review rows plus the button.
            if (reviews.size > 3) {
                add(ButtonItem(12, iconStartRes = 0, text = getString(R.string.btn_more_reviews), tintColor = getColor(R.color.accent), paddingStartDp = 56))
            }
        }
    }

}
