/*
 * Turns a raw ping payload into a Ping, or null when required data is missing. screen must match a
 * ConfirmType constant name exactly, because valueOf is case-sensitive. An unknown screen is
 * logged and yields null instead of throwing.
 */
package com.teldaria.bluecrew.domain.models.responses

import com.teldaria.bluecrew.data.enums.ConfirmType
import com.teldaria.bluecrew.domain.chat.logDebug
import com.teldaria.bluecrew.domain.models.Ping
import java.util.Date

class PingResponse(
        val company: String? = null,
        val confirmResponse: String? = null,
        val jobId: String? = null,
        val job_type: Int = 0,
        val id: String? = null,
        val message: String? = null,
        val rejectResponse: String? = null,
        val screen: String? = null,
        val shifts: Int? = null,
        val start: Date? = null,
        val title: String? = null) {

    fun toPingData(): Ping? {
        var confirmType: ConfirmType? = null
        if (screen !== null) {
            try {
                // valueOf throws IllegalArgumentException when no constant matches. The catch
                // swallows it, so confirmType stays null.
                confirmType = ConfirmType.valueOf(screen)
            } catch (e: IllegalArgumentException) {
            }
        }
        // Logs only a present but unmatched screen. A null screen produces no log.
        if (confirmType === null && screen !== null) {
            logDebug("ERROR: invalid screen from PingResponse: $screen")
        }
        // Needs screen, id, a matched type and title. For example, a title of null gives null even
        // with a valid screen. The flag passed to Ping is true only when job_type equals 8.
        return  if (screen === null || id === null || confirmType === null || title === null) null
        else Ping(company, confirmResponse, jobId, id, job_type == 8, message,rejectResponse, confirmType, start, title)
    }
}
