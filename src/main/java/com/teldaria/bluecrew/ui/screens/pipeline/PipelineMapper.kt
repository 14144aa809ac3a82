/*
 * Turns each stored pipeline into a PipelineItem whose nested rows make up the card's content.
 * Each pipeline always yields a banner, a job info row and a schedule row, then up to three
 * optional rows: address, dress code and description. The address row needs the view's user, or
 * else the last tracked location, to work out distance. The pipeline's externalId becomes the
 * item's pipelineId, which the presenter later sends to the server or deletes locally.
 */
package com.teldaria.bluecrew.ui.screens.pipeline

import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.models.Pipeline
import com.teldaria.bluecrew.domain.chat.getColor
import com.teldaria.bluecrew.domain.chat.getString as getString2
import com.teldaria.bluecrew.domain.services.LocationTracker
import com.teldaria.bluecrew.ui.base.extensions.toCoordinates
import com.teldaria.bluecrew.ui.base.items.ButtonItem
import com.teldaria.bluecrew.ui.base.items.DefaultItem
import com.teldaria.bluecrew.ui.base.items.JobInfoItem
import com.teldaria.bluecrew.ui.base.items.ScheduleItem
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem as RvItem

class PipelineMapper(private val view: PipelineContract.View) {

    /**
     * Output order and size match the input one to one; an empty list gives an empty list.
     */
    fun toItems(pipelines: List<Pipeline>): List<PipelineItem> = pipelines.map { wave ->
        PipelineItem(
            wave.address.coordinates,
            mutableListOf<RvItem>().apply {

                // The first constructor arguments 1 to 6 are fixed per row kind, so rows in one
                // card never share a value.
                add(DefaultItem(
                    1,
                    getColor(R.color.pipeline_purple),
                    R.drawable.ic_lightbulb_outline_24dp,
                    R.drawable.ic_lightbulb_outline_24dp,
                    isBanner = true,
                    text = getString2(R.string.pipeline_future_opening),
                    tintColor = getColor(R.color.white)))

                // A blank wage gives an empty string; otherwise the wage is put into the per-hour
                // string, so a wage of "15" reads as that text with 15 in it.
                add(JobInfoItem(
                    2,
                    wave.logo,
                    wave.companyName,
                    wave.title,
                    "".takeIf { wave.wage.isBlank() } ?: getString2(R.string.per_hour, wave.wage)
                ))

                // Four lines joined by newlines with none after the last; each code 0, 1 or 2
                // picks a string, and any other value, such as 3 or -1, falls to the unknown text.
                // The workdays list has seven flags: the first and last follow isWeekend and the
                // five between are always true.
                add(ScheduleItem(
                    3,
                    buildString {
                        append(when (wave.hours) {
                            0 -> getString2(R.string.pipeline_hours_0_fulltime)
                            1 -> getString2(R.string.pipeline_hours_1_parttime)
                            2 -> getString2(R.string.pipeline_hours_2_variable)
                            else -> getString2(R.string.pipeline_hours_unknown)
                        }).append('\n')

                        append(when (wave.shiftType) {
                            0 -> getString2(R.string.pipeline_shifttype_0_day)
                            1 -> getString2(R.string.pipeline_shifttype_1_evening)
                            2 -> getString2(R.string.pipeline_shifttype_2_graveyard)
                            else -> getString2(R.string.pipeline_shifttype_unknown)
                        }).append('\n')

                        append(when (wave.length) {
                            0 -> getString2(R.string.pipeline_length_0_temporary)
                            1 -> getString2(R.string.pipeline_length_1_temptohire)
                            2 -> getString2(R.string.pipeline_length_2_placement)
                            else -> getString2(R.string.pipeline_length_unknown)
                        }).append('\n')

                        append(when (wave.startType) {
                            0 -> getString2(R.string.pipeline_starttype_0_asap)
                            1 -> getString2(R.string.pipeline_starttype_1_weeks)
                            2 -> getString2(R.string.pipeline_starttype_2_months)
                            else -> getString2(R.string.pipeline_starttype_unknown)
                        })
                    },
                    workdays = listOf(
                        wave.isWeekend,
                        true,
                        true,
                        true,
                        true,
                        true,
                        wave.isWeekend
                    )
                ))

                val address = wave.address
                // Prefers the user's saved address coordinates and falls back to the last tracked
                // location; both can be null, and displayAddress is still called with that null.
                val userCoord = view.user.address.coordinates
                    ?: LocationTracker.lastLocation?.toCoordinates()
                val addressText = address.displayAddress(userCoord, getString2(R.string.miles_away))
                // An empty address text drops the row entirely instead of showing a blank button.
                if (addressText.isNotEmpty()) {
                    add(ButtonItem(4, iconStartRes = R.drawable.ic_place_24dp, isTextAllCaps = false, text = addressText))
                }

                // Blank dress code or description strings skip their rows, so a card can end with
                // the schedule or address row.
                if (wave.dressCode.isNotBlank()) {
                    add(DefaultItem(5, iconStartRes = R.drawable.ic_accessibility_24dp, text = wave.dressCode))
                }

                if (wave.description.isNotBlank()) {
                    add(DefaultItem(6, iconStartRes = R.drawable.ic_assignment_24dp, text = wave.description))
                }

            }, wave.externalId
        )
    }
}
