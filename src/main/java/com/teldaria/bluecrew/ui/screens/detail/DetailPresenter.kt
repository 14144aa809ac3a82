/*
 * Turns a job and its timestamps into incremental UI models for the job detail screen.
 * observeDetails combines the job, this shift's timestamps, device location, a time-edited flag, a
 * terminal code and a ticker, and rebuilds a DetailData snapshot on every emission. The map step
 * compares each snapshot with lastData and emits only the models whose inputs changed, so most
 * emissions carry a partial list. The builders read the view's user, remote config and resource
 * helpers. lastData and lastStatus are plain mutable fields written in the map step and read by
 * the ticker filter, so each instance is meant to drive a single subscription.
 */
package com.teldaria.bluecrew.ui.screens.detail

import android.location.Location
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.AccountStatus
import com.teldaria.bluecrew.data.enums.ClockType
import com.teldaria.bluecrew.data.enums.HoursStatus
import com.teldaria.bluecrew.data.enums.JobTime
import com.teldaria.bluecrew.data.enums.RemoteConfig
import com.teldaria.bluecrew.data.models.Coordinates
import com.teldaria.bluecrew.data.models.Job
import com.teldaria.bluecrew.data.models.Timestamp
import com.teldaria.bluecrew.data.models.Workshift
import com.teldaria.bluecrew.data.util.formatDate
import com.teldaria.bluecrew.data.util.formatDateTimeRange
import com.teldaria.bluecrew.data.util.formatTime
import com.teldaria.bluecrew.data.util.isToday
import com.teldaria.bluecrew.data.util.isTomorrow
import com.teldaria.bluecrew.data.util.minutesBetween
import com.teldaria.bluecrew.data.util.plusMinutes
import com.teldaria.bluecrew.domain.chat.getColor
import com.teldaria.bluecrew.domain.chat.getQuantityString
import com.teldaria.bluecrew.domain.chat.getString
import com.teldaria.bluecrew.ui.base.items.ButtonItem
import com.teldaria.bluecrew.ui.base.items.DefaultItem
import com.teldaria.bluecrew.ui.base.items.JobInfoItem
import com.teldaria.bluecrew.ui.base.dialog.SpannableBuilder
import com.teldaria.bluecrew.ui.base.extensions.getBooleanConfig
import com.teldaria.bluecrew.ui.base.extensions.clockInText
import com.teldaria.bluecrew.ui.base.extensions.clockOutText
import com.teldaria.bluecrew.ui.base.extensions.getIntConfig
import com.teldaria.bluecrew.ui.base.extensions.remoteConfig
import com.teldaria.bluecrew.ui.base.extensions.statusColor
import com.teldaria.bluecrew.ui.base.extensions.toCoordinates
import com.teldaria.bluecrew.ui.base.status.StatusColor
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem
import com.teldaria.bluecrew.ui.screens.detail.hours.DetailHoursItem
import com.crashlytics.android.Crashlytics
import io.reactivex.Flowable
import io.reactivex.functions.Function6
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * jobId selects the observed job and timestamps, and shift selects the workshift inside
 * job.shifts. buildDetailData uses first {} on that list, so a shift number missing from the job
 * throws NoSuchElementException inside the stream.
 */
class DetailPresenter(private val view: DetailContract.DetailView,
                      private val jobId: String,
                      private val shift: Int) {

    /**
     * Snapshot for one emission, built by buildDetailData. clockTag is a numeric state code picked
     * there and read again by buildClockButton. timeWorked is in milliseconds, and the lunch
     * values are whole minutes.
     */
    data class DetailData(val clockTag: Int,
                          val isClockedIn: Boolean,
                          val isOnLunch: Boolean,
                          val isTimeEdited: Boolean,
                          val job: Job,
                          val jobTime: JobTime,
                          val loc: Location,
                          val lunchRemaining: Int,
                          val lunchTotal: Int,
                          val terminalCode: Int,
                          val timestamps: List<Timestamp>,
                          val timeWorked: Long,
                          val ws: Workshift
    )

    /**
     * Null until the first emission completes. Until then every lastData?.x != data.x check is
     * true, so the first list carries nearly every model. The map model is the exception when the
     * job has no coordinates, because null equals null there.
     */
    private var lastData: DetailData? = null
    /**
     * Set once from the first snapshot's workshift status and never updated afterwards. The banner
     * and hours rows therefore keep using the status seen at subscription, even if the workshift's
     * status changes later.
     */
    private var lastStatus: HoursStatus? = null

    /**
     * combineLatest emits only after every source has emitted once. startWith(0L) gives the ticker
     * an immediate value so the screen renders without waiting a second. The tick value itself is
     * ignored; it only forces buildDetailData to rerun with a fresh clock. Before the first map
     * step lastData is null and the filter drops every tick. The interval counts 0, 1, 2…, so on
     * lunch only ticks 0, 60, 120… pass.
     */
    fun observeDetails(locFlowable: Flowable<Location>,
                       timestampEditFlowable: Flowable<Boolean>,
                       terminalCodeFlowable: Flowable<Int>): Flowable<List<DetailUiModel>> =
        Flowable.combineLatest(
            view.database.jobStore().observeJob(jobId),
            view.database.timestampStore().observeTimestampsFor(jobId, shift),
            locFlowable,
            timestampEditFlowable,
            terminalCodeFlowable,
            // Ticks every second while clocked in, every minute while on lunch
            Flowable.interval(1, TimeUnit.SECONDS)
                .filter { lastData?.isClockedIn == true ||
                        (it % 60 == 0L && lastData?.isOnLunch == true) }
                .startWith(0L),
            Function6 { job: Job,
                        timestamps: List<Timestamp>,
                        location: Location,
                        isTimeEdited: Boolean,
                        terminalCode: Int,
                        _: Long -> buildDetailData(job, timestamps, location, isTimeEdited, terminalCode)
            }
        )
            .map { data ->
                val uiModels = mutableListOf<DetailUiModel>()
                // Captured on the first emission only.
                if (lastStatus == null) {
                    lastStatus = data.ws.status
                }

                // One timestamp shared by all builders of this emission. buildDetailData reads its
                // own clock slightly earlier, so clockTag and the builders can straddle a
                // threshold by a few milliseconds.
                val nowMillis = System.currentTimeMillis()
                val jobTimeChanged = lastData?.jobTime != data.jobTime
                val jobChanged = lastData?.job != data.job
                val workshiftChanged = lastData?.ws != data.ws
                // Only the last timestamp is compared. An edit to an earlier entry that leaves the
                // last entry equal does not set this flag.
                val timestampsChanged = lastData?.timestamps?.lastOrNull() != data.timestamps.lastOrNull()
                val isTimeEditedChanged = lastData?.isTimeEdited != data.isTimeEdited

                if (jobChanged || workshiftChanged) {
                    uiModels.add(DetailJobModel(data.job, data.ws))
                }

                if (jobTimeChanged) {
                    // For example JobTime.CURRENT yields "job_details_current".
                    uiModels.add(DetailUiCurrentScreen("job_details_${data.jobTime.name.toLowerCase()}"))
                }

                // The banner depends on status, job time, edit flag, standby and terminal code. It
                // is passed lastStatus, the status from the first emission, rather than
                // data.ws.status.
                if (lastData?.ws?.status != data.ws.status
                    || jobTimeChanged
                    || isTimeEditedChanged
                    || lastData?.job?.isStandby != data.job.isStandby
                    || data.terminalCode != lastData?.terminalCode) {
                    uiModels.add(buildBanner(
                        data.ws.statusColor,
                        data.jobTime,
                        view.user.isOnInterview,
                        data.job.isStandby,
                        data.job.isTerminal,
                        lastStatus,
                        data.terminalCode,
                        data.isTimeEdited
                    ))
                }

                // clockTag moves as the clock crosses thresholds in buildDetailData, so the button
                // can change on a bare tick with no data change.
                if (jobChanged || jobTimeChanged || workshiftChanged
                    || lastData?.clockTag != data.clockTag) {
                    uiModels.add(buildClockButton(data, nowMillis))
                }

                // While on lunch this rebuilds on every emission that passes, which lets the live
                // lunch minutes in the hours rows advance once a minute.
                if (workshiftChanged || jobTimeChanged || isTimeEditedChanged
                    || timestampsChanged || data.isOnLunch) {
                    uiModels.add(buildClockEntries(data, lastStatus, data.isTimeEdited, nowMillis))
                }

                // distanceTo returns metres, so the detail list rebuilds after the device moves
                // more than 10 m. On the first emission the elvis fallback of Float.MAX_VALUE
                // forces a build. When the location has no coordinates, the user's home address
                // coordinates are used for the distance text.
                if (jobChanged || workshiftChanged || timestampsChanged
                    || (lastData?.loc?.distanceTo(data.loc) ?: Float.MAX_VALUE) > 10f) {
                    uiModels.add(buildDetailItems(data, data.loc.toCoordinates() ?: view.user.address.coordinates, nowMillis))
                }

                if (data.job.address.coordinates != lastData?.job?.address?.coordinates) {
                    uiModels.add(DetailUiMapModel(data.job.address.coordinates))
                }

                // Emitted on every emission while clocked in, which is every second, and once more
                // when clocked-in flips. That way the view also receives the clocked-out state.
                // The second argument is true only for a current, non-standby job whose shift has
                // started or already has timestamps.
                if (data.isClockedIn || lastData?.isClockedIn != data.isClockedIn || jobTimeChanged) {
                    uiModels.add(DetailUiProgressModel(
                        data.isClockedIn,
                        data.jobTime == JobTime.CURRENT
                            && !data.job.isStandby
                            && (nowMillis > data.ws.startTime.time || data.timestamps.isNotEmpty()),
                        data.ws.progress,
                        data.timeWorked.formatElapsed()
                    ))
                }
                // Must run after all comparisons so that the next emission diffs against this
                // snapshot.
                lastData = data
                uiModels
            }

    /**
     * The alert card's colours and optional message. In the when blocks, standby takes precedence
     * over every other case, then day off.
     */
    private fun buildBanner(
        statusColor: StatusColor,
        jobTime: JobTime,
        isOnInterview: Boolean,
        isStandby: Boolean,
        isTerminal: Boolean,
        lastHoursStatus: HoursStatus?,
        terminalCode: Int,
        isTimeEdited: Boolean
    ): DetailUiAlertCardModel {
        val alertStatusColor = when {
            isStandby -> StatusColor.GREY
            jobTime == JobTime.PAST -> statusColor
            jobTime == JobTime.CURRENT -> StatusColor.ORANGE
            else -> StatusColor.BLUE
        }
        // Green requires a current job, a received terminal code (anything but -1) and a status
        // other than DAY_OFF; isTerminal is not checked here. Otherwise the card uses the alert
        // colour, so a past job shows its status colour.
        val backColor = when {
            isStandby -> getColor(R.color.confirm_purple)
            lastHoursStatus != HoursStatus.DAY_OFF
                && jobTime == JobTime.CURRENT && terminalCode != -1 ->
                getColor(R.color.status_green)
            else -> getColor(alertStatusColor.colorRes)
        }
        val lightBackColor = getColor(alertStatusColor.lightColorRes)
        // A future job gets no message. A current non-terminal job, or a past job whose status is
        // approved, hidden, onsite-onsite or unknown, also gets null. Every other past status
        // falls through to the "action required" or "pending" text.
        val message = when {
            isStandby -> SpannableBuilder()
                .append(R.string.banner_standby, style = 1)
                .append(" - ", style = 1)
                .append(if (isOnInterview) R.string.banner_standby_msg_interview else R.string.banner_standby_msg)
            lastHoursStatus == HoursStatus.DAY_OFF -> getString(R.string.banner_day_off)
            jobTime == JobTime.FUTURE -> null
            // A terminal code of -1 means no code has arrived yet, so instructions are shown; any
            // other value is formatted into the received-code string.
            isTerminal && jobTime == JobTime.CURRENT -> when (terminalCode) {
                -1 -> getString(R.string.terminal_instructions)
                else -> getString(R.string.terminal_broadcast_code_received, terminalCode)
            }
            jobTime == JobTime.CURRENT
                || lastHoursStatus == HoursStatus.APPROVED
                || lastHoursStatus == HoursStatus.HIDDEN
                || lastHoursStatus == HoursStatus.ONSITE_ONSITE
                || lastHoursStatus == null -> null
            else -> SpannableBuilder()
                .append(if (isTimeEdited) R.string.banner_pending else R.string.banner_action_required, style = 1)
                .append(" - ", style = 1)
                .apply {
                    append(when (lastHoursStatus) {
                        HoursStatus.MISSING_MISSING,
                        HoursStatus.NO_SHOW -> R.string.banner_no_show
                        HoursStatus.ONSITE_MISSING -> R.string.banner_onsite_missing
                        HoursStatus.ONSITE_OFFSITE -> R.string.banner_onsite_offsite
                        HoursStatus.OFFSITE_MISSING -> R.string.banner_offsite_missing
                        HoursStatus.OFFSITE_OFFSITE -> R.string.banner_offsite_offsite
                        HoursStatus.OFFSITE_ONSITE -> R.string.banner_offsite_onsite
                        else -> 0
                    }, style = 1)
                    append(" ")
                    // With an edit submitted, the message becomes the bold status, then either the
                    // missing or offsite edited text, then the delay note. Without an edit it
                    // becomes the bold status followed by the matching support or submit-edit
                    // prompt.
                    if (isTimeEdited) {
                        append(if (lastHoursStatus == HoursStatus.ONSITE_MISSING)
                            R.string.banner_edited_missing
                            else R.string.banner_edited_offsite)
                        append(" ")
                        append(R.string.banner_edited_delay)
                    } else {
                        append(when (lastHoursStatus) {
                            HoursStatus.MISSING_MISSING,
                            HoursStatus.OFFSITE_MISSING,
                            HoursStatus.NO_SHOW -> R.string.banner_live_support_missing
                            HoursStatus.OFFSITE_OFFSITE -> R.string.banner_live_support_offsite
                            HoursStatus.OFFSITE_ONSITE -> R.string.banner_submit_clock_in_edit
                            HoursStatus.ONSITE_OFFSITE,
                            HoursStatus.ONSITE_MISSING -> R.string.banner_submit_clock_out_edit
                            else -> 0
                        })
                    }
                }
        }
        return DetailUiAlertCardModel(backColor, lightBackColor, message)
    }

    /**
     * Builds the clock button from clockTag. Tags 200, 201, 202 and 204 count as active. Tag 209
     * is red, has no icon and reads as live support. The button is disabled for standby jobs,
     * day-off shifts, shifts that ended without any timestamps, future shifts more than 24 hours
     * away, and past shifts unless the tag is 209.
     */
    private fun buildClockButton(data: DetailData, nowMillis: Long): DetailUiClockInModel {
        val isActive = data.clockTag == 201
            || data.clockTag == 202
            || data.clockTag == 204
            || data.clockTag == 200

        val clockColor = getColor(when {
            data.clockTag == 209 -> R.color.status_red
            isActive -> R.color.accent_500
            else -> R.color.grey_400
        })

        val clockIcon = when {
            data.clockTag == 209 -> 0
            isActive -> R.drawable.ic_alarm_on_24dp
            else -> R.drawable.ic_alarm_off_24dp
        }

        // 86400000 ms = 24 hours
        val clockDisabled = data.job.isStandby
            || data.ws.status == HoursStatus.DAY_OFF
            || (nowMillis > data.ws.endTime.time && data.timestamps.isEmpty())
            || (data.jobTime == JobTime.FUTURE && nowMillis < data.ws.startTime.time - 86400000L)
            || (data.jobTime == JobTime.PAST && data.clockTag != 209)

        // Shown only for terminal jobs with an active button, and only when the remote flag is on.
        val showLiveSupport = data.job.isTerminal
            && isActive
            && remoteConfig.getBooleanConfig(RemoteConfig.IS_CHIRP_LISTEN_ENABLED)

        // Tag 205 shows the lunch end time as now plus the remaining minutes, so 12 minutes left
        // at 12:30 reads "@12:42". Tag 207 shows "tomorrow" or the formatted date before the start
        // time.
        val clockText = when (data.clockTag) {
            200 -> getString(R.string.btn_clock_in)
            201 -> getString(R.string.btn_clock_out)
            202 -> getString(R.string.btn_clock_out)
            204 -> getString(R.string.btn_lunch_end)
            205 -> "${getString(R.string.btn_lunch_end)} @${Date().plusMinutes(data.lunchRemaining).formatTime()}"
            206 -> "${getString(R.string.btn_clock_in)} @${data.ws.startTime.formatTime()}"
            207 -> "${if (data.ws.startTime.isTomorrow()) getString(R.string.day_tomorrow) else data.ws.startTime.formatDate()} @${data.ws.startTime.formatTime()}"
            209 -> getString(R.string.nav_live_support)
            else -> getString(R.string.clocked_out)
        }
        return DetailUiClockInModel(clockColor, clockIcon, clockDisabled, showLiveSupport, data.clockTag, clockText)
    }

    /**
     * Returns null rows for future, day-off or hidden shifts, and for a current shift that has no
     * timestamps and has not started. Otherwise it returns rows with ids 0 (in), 1 (lunch,
     * optional) and 2 (out).
     */
    private fun buildClockEntries(data: DetailData, lastHoursStatus: HoursStatus?, isTimeEdited: Boolean, nowMillis: Long): DetailUiHoursModel {
        val workshift = data.ws
        val timestamps = data.timestamps
        val clockEntries = if (data.jobTime == JobTime.FUTURE
            || workshift.status == HoursStatus.DAY_OFF
            || workshift.status == HoursStatus.HIDDEN
            || (data.jobTime == JobTime.CURRENT && timestamps.isEmpty() && workshift.startTime.time > nowMillis)) {
            null
        } else {
            // Current shifts are always orange; past shifts use their workshift status colour.
            val jobStatusColor = getColor(if (data.jobTime == JobTime.CURRENT) StatusColor.ORANGE.colorRes else workshift.statusColor.colorRes)
            mutableListOf<DetailHoursItem>().apply {
                // The clock-out time is taken only when the last timestamp is SHIFT_END. After
                // clocking back in, the out row falls back to the workshift's text.
                val clockInTime = timestamps.firstOrNull { it.type == ClockType.SHIFT_START }
                val clockOutTime = timestamps.lastOrNull()?.let { if (it.type == ClockType.SHIFT_END) it else null }
                // Local timestamps are used only for current jobs. Past jobs always show the
                // workshift's recorded text.
                val inText = (if (data.jobTime == JobTime.CURRENT && clockInTime != null) clockInTime.date.formatTime() else null)
                        ?: workshift.clockInText
                add(DetailHoursItem(
                    0L,
                    inText,
                    getString(R.string.clocked_in),
                    when {
                        // The icon shows a check when edited, when the workshift marks this time
                        // as onsite, or when a current job has a local entry. It shows an empty
                        // circle for a current job still awaiting the time. In every other case it
                        // shows an error icon.
                        isTimeEdited || workshift.isInOnsite || (data.jobTime == JobTime.CURRENT && clockInTime != null) -> R.drawable.ic_check_circle_24dp
                        data.jobTime == JobTime.CURRENT && workshift.clockIn == null -> R.drawable.ic_radio_button_unchecked_24dp
                        else -> R.drawable.ic_error_24dp
                    },
                    data.jobTime == JobTime.PAST && lastHoursStatus?.canEditClockIn == true,
                    isTimeEdited,
                    jobStatusColor
                ))
                // The lunch row appears only if some lunch was recorded, either on the workshift
                // or locally. Current jobs show live local minutes and past jobs show the
                // workshift's minutes, each checked against job.minLunch.
                if (workshift.lunch > 0 || data.lunchTotal > 0) {
                    add(DetailHoursItem(
                        1L,
                        null,
                        getString(R.string.lunch_mins, if (data.jobTime == JobTime.CURRENT) data.lunchTotal else workshift.lunch),
                        when {
                            (data.jobTime == JobTime.CURRENT
                                && (data.lunchTotal >= data.job.minLunch))
                                || (data.jobTime == JobTime.PAST
                                && workshift.lunch >= data.job.minLunch) ->
                                R.drawable.ic_check_circle_24dp
                            (data.jobTime == JobTime.CURRENT
                                && workshift.clockOut == null
                                && clockOutTime == null) -> R.drawable.ic_radio_button_unchecked_24dp
                            else -> R.drawable.ic_error_24dp
                        },
                        false,
                        false,
                        jobStatusColor
                    ))
                }
                // Same rule as the clock-in text: a local SHIFT_END wins for current jobs.
                val outText = (if (data.jobTime == JobTime.CURRENT && clockOutTime != null) clockOutTime.date.formatTime() else null)
                        ?: workshift.clockOutText
                add(DetailHoursItem(
                    2L,
                    outText,
                    getString(R.string.clocked_out),
                    when {
                        isTimeEdited || workshift.isOutOnsite || (data.jobTime == JobTime.CURRENT && clockOutTime != null) -> R.drawable.ic_check_circle_24dp
                        data.jobTime == JobTime.CURRENT && workshift.clockOut == null -> R.drawable.ic_radio_button_unchecked_24dp
                        else -> R.drawable.ic_error_24dp
                    },
                    data.jobTime == JobTime.PAST && lastHoursStatus?.canEditClockOut == true,
                    isTimeEdited,
                    jobStatusColor
                ))
            }
        }
        return DetailUiHoursModel(clockEntries)
    }

    /**
     * The fixed ids 1 to 11 identify each row. The supervisor row keeps id 9 whether it renders as
     * a call button or as plain text.
     */
    private fun buildDetailItems(data: DetailData, locationCoords: Coordinates?, nowMillis: Long): DetailUiJobModel {
        val items = mutableListOf<ListItem>()
        val job = data.job
        val workshift = data.ws
        // A blank wage yields an empty string instead of a per-hour label.
        items.add(JobInfoItem(1, data.job.logo, job.companyName, job.title, if (job.wage.isBlank()) "" else getString(R.string.per_hour, job.wage)))
        items.add(DefaultItem(id = 2, iconStartRes =  R.drawable.ic_schedule_24dp, text = workshift.startTime.formatDate() + "\n" + workshift.startTime.formatDateTimeRange(workshift.endTime)))
        // The address row needs coordinates, a street or a city. Standby and application jobs get
        // the short address form, and all other jobs get the full one.
        if (job.address.coordinates != null || job.address.street.isNotBlank() || job.address.city.isNotBlank()) {
            items.add(
                ButtonItem(
                    id = 3,
                    iconStartRes = R.drawable.ic_place_24dp,
                    isTextAllCaps = false,
                    text = if (job.isStandby || job.isApplication) {
                        job.address.displayAddress(locationCoords, getString(R.string.miles_away))
                    } else {
                        job.address.displayAddressFull(locationCoords, getString(R.string.miles_away))
                    }
                )
            )
        }
        // Hidden for past jobs. The plural form is chosen by the remaining minutes, and the count
        // reaches 0 once the minimum lunch is met.
        if (job.minLunch > 0 && data.jobTime != JobTime.PAST) {
            items.add(DefaultItem(id = 4, iconStartRes = R.drawable.ic_restaurant_menu_24dp, text = getQuantityString(R.plurals.minLunch, data.lunchRemaining, job.minLunch, data.lunchRemaining)))
        }
        if (job.arrivalInstructions.isNotBlank()) {
            items.add(DefaultItem(id = 5, iconStartRes = R.drawable.ic_map_round_24dp, text = job.arrivalInstructions))
        }
        if (job.dressCode.isNotBlank()) {
            items.add(DefaultItem(id = 6, iconStartRes = R.drawable.ic_accessibility_24dp, text = job.dressCode))
        }
        if (job.description.isNotBlank()) {
            items.add(DefaultItem(id = 7, iconStartRes =  R.drawable.ic_assignment_24dp, text = job.description))
        }
        // Crew chat is offered only to users whose account status is ELIGIBLE.
        if (view.user.status == AccountStatus.ELIGIBLE) {
            items.add(
                ButtonItem(
                    id = 8,
                    iconStartRes = R.drawable.ic_chat_24dp,
                    text = getString(R.string.btn_crewchat)
                )
            )
        }
        // The window uses the job's overall start and end, not the workshift's. For example, a job
        // ending at 17:00 keeps the call button until 23:00.
        if (job.supervisor.isNotBlank()) {
            // Callable from 24 hours before the job starts until 6 hours after it ends
            val isSupervisorPhoneShown = job.startTime.time - 86400000L <= nowMillis
                && job.endTime.time + 21600000L >= nowMillis
            if (!job.isStandby && job.supervisorNumber.isNotBlank() && isSupervisorPhoneShown) {
                items.add(
                    ButtonItem(
                        id = 9,
                        iconStartRes = R.drawable.ic_supervisor_account_24dp,
                        iconEndRes = R.drawable.ic_call_24dp,
                        isTextAllCaps = false,
                        text = job.supervisor
                    )
                )
            } else {
                items.add(
                    DefaultItem(
                        id = 9,
                        iconStartRes = R.drawable.ic_supervisor_account_24dp,
                        text = job.supervisor
                    )
                )
            }
        }
        // Upcoming shifts always get a cancel button. Request day off also requires a non-standby
        // job, a start on a later day, and at least the remote-configured number of shifts.
        if (workshift.startTime.time > nowMillis) {
            if (!job.isStandby && workshift.startTime.isToday().not() && job.shifts.size >= remoteConfig.getIntConfig(RemoteConfig.MIN_SHIFTS_FOR_REQUEST_DAY_OFF)) {
                items.add(
                    ButtonItem(
                        id = 10,
                        iconStartRes = R.drawable.ic_hotel_24dp,
                        text = getString(R.string.btn_request_day_off)
                    )
                )
            }
            items.add(
                ButtonItem(
                    id = 11,
                    iconStartRes = R.drawable.ic_cancel_24dp,
                    text = getString(if (view.user.isOnInterview) R.string.btn_cancel_interview else R.string.btn_cancel_job)
                )
            )
        }
        return DetailUiJobModel(items)
    }

    /**
     * Derives the per-emission state, including the clock tag, lunch totals and elapsed time, from
     * the latest inputs.
     */
    private fun buildDetailData(job: Job, timestamps: List<Timestamp>, location: Location, isTimeEdited: Boolean, terminalCode: Int): DetailData {
        val workshift = job.shifts.first { it.shift == shift }
        val lastTimestamp = timestamps.lastOrNull()
        val isOnLunch = lastTimestamp?.type == ClockType.LUNCH_START
        val isClockedIn = lastTimestamp?.clockingIn ?: false
        val lunchTotal = timestamps.totalLunchMinutes()
        // Clamped so that an over-long lunch shows zero remaining; for example, a minimum of 30
        // with 45 taken gives 0.
        val lunchRemaining = (job.minLunch - lunchTotal).coerceAtLeast(0)
        val nowMillis = System.currentTimeMillis()
        val jobTime = workshift.jobTime(job)
        // The first matching case wins. For a 09:00 start with a 15-minute buffer: tag 200 (or 204
        // if on lunch) applies from 08:45, tag 206 from 03:00 or from any earlier time on the same
        // day, and tag 207 before that. Tag 202 checks the job's end, while tag 208 checks the
        // workshift's end.
        val clockTag = when {
            jobTime == JobTime.PAST && workshift.statusColor == StatusColor.RED -> 209
            isClockedIn -> 201
            jobTime == JobTime.CURRENT && nowMillis > job.endTime.time && isOnLunch -> 202
            isOnLunch && lunchRemaining > 0 -> 205
            nowMillis > workshift.endTime.time -> 208
            nowMillis > workshift.startTime.time - job.clockInBuffer * 60000L -> if (isOnLunch) 204 else 200
            // 21600000 ms = 6 hours
            nowMillis > workshift.startTime.time - 21600000L || workshift.startTime.isToday() -> 206
            else -> 207
        }
        return DetailData(clockTag, isClockedIn, isOnLunch, isTimeEdited, job, jobTime, location, lunchRemaining, lunchTotal, terminalCode, timestamps, timestamps.totalTimeWorked(), workshift)
    }

    /**
     * Pairs each LUNCH_START with the first later entry in list order that is LUNCH_END or
     * SHIFT_END. A lunch still open is measured up to the current time, which is why on-lunch
     * emissions refresh each minute.
     */
    private fun List<Timestamp>.totalLunchMinutes(): Int {
        var runningTotal = 0
        forEach { startTimestamp ->
            if (startTimestamp.type == ClockType.LUNCH_START) {
                runningTotal += (find {
                    it.date > startTimestamp.date && (it.type == ClockType.LUNCH_END || it.type == ClockType.SHIFT_END)
                }?.date ?: Date()).minutesBetween(startTimestamp.date)
            }
        }
        return runningTotal
    }

    /**
     * Returns 0 for an empty list. If the first entry is not SHIFT_START, it logs and returns 0.
     * Otherwise it sums each clocked-in span: in at 08:00, out at 12:00, in at 12:30 and still in
     * at 13:00 gives 4 h plus 30 min.
     */
    private fun List<Timestamp>.totalTimeWorked(): Long {
        var totalTimeWorked = 0L
        if (isEmpty()) {
            return totalTimeWorked.toLong()
        } else if (first().type != ClockType.SHIFT_START) {
            Crashlytics.logException(IllegalStateException("Timestamps formatted improperly: first timestamp not SHIFT_START"))
            return totalTimeWorked.toLong()
        }

        var lastTime = first().date.time
        var isClockedIn = true
        forEach {
            if (isClockedIn && !it.clockingIn) {
                // Closes the span that began at lastTime, either the first timestamp or the most
                // recent clock-in.
                totalTimeWorked += it.date.time - lastTime
            } else if (!isClockedIn && it.clockingIn) {
                lastTime = it.date.time
            }
            isClockedIn = it.clockingIn
        }
        return when {
            // An open span runs from the last timestamp up to now, so the ticker makes this grow
            // each second.
            isClockedIn -> totalTimeWorked + (System.currentTimeMillis() - last().date.time)
            else -> totalTimeWorked
        }
    }

    /**
     * Returns an empty string for zero or anything over 24 hours. For example, 3,725,000 ms is
     * 3725 s, which splits into 1 h, 2 min and 5 s and prints "1:02:05". A value of 65,000 ms
     * prints "01:05" with no hour part.
     */
    private fun Long.formatElapsed(): String {
        if (this == 0L || this > 86400000L) return ""

        // Pads to two digits: 0 gives "00", 5 gives "05" and 12 gives "12".
        fun Int.formatNumber(): String {
            return when {
                this > 9 -> "${this}"
                this > 0 -> "0${this}"
                else -> "00"
            }
        }

        val totalSeconds = (this.div(1000)).toInt()
        val hours = totalSeconds / 3600
        val minutes = totalSeconds / 60 % 60
        val seconds = totalSeconds % 60
        return "${if (hours == 0) "" else "$hours:"}${minutes.formatNumber()}:${seconds.formatNumber()}"
    }
}
