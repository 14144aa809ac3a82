/*
 * Builds manager terminal tiles, one per worker per workshift, by joining each workshift to its
 * job, its onsite or scheduled workers and that shift's timestamps. Each tile is styled by the
 * worker's latest clock type and the screen width. The list is built lazily once, and sortedItems
 * then changes that same list in place.
 */
package com.teldaria.bluecrew.ui.screens.mgrterminal

import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.appContext
import com.teldaria.bluecrew.data.enums.ClockType
import com.teldaria.bluecrew.data.enums.WorkerSortType
import com.teldaria.bluecrew.data.models.MgrJob
import com.teldaria.bluecrew.data.models.MgrTimestamp
import com.teldaria.bluecrew.data.models.MgrWorker
import com.teldaria.bluecrew.data.models.MgrWorkshift
import com.teldaria.bluecrew.data.util.formatDateTimeRange
import com.teldaria.bluecrew.data.util.formatTime
import com.teldaria.bluecrew.domain.chat.getColor
import com.teldaria.bluecrew.domain.chat.getString
import com.teldaria.bluecrew.domain.chat.logDebug
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem
import com.teldaria.bluecrew.ui.screens.mgrterminal.items.MgrTerminalHeaderItem
import com.teldaria.bluecrew.ui.screens.mgrterminal.items.MgrTerminalItem
import java.util.Locale

class WorkerTerminalItems(
    private val workshifts: List<MgrWorkshift>,
    private val jobs: List<MgrJob>,
    private val workers: List<MgrWorker>,
    private val timestamps: List<MgrTimestamp>
) {
    /**
     * Built on the first sortedItems call and reused by every later one.
     */
    private val items by lazy {
        mutableListOf<ListItem>().apply {
            logDebug("items created, workshift size: ${workshifts.size}, jobs size: ${jobs.size}, workers size: ${workers.size}, timestamps size: ${timestamps.size}")
            val displayMetrics = appContext.resources.displayMetrics
            // Width in dp: for example, 1440 px at density 2.0 gives 720, which selects the wide
            // layout choices below.
            val screenWidthDp = displayMetrics.widthPixels / displayMetrics.density
            for (workshift in workshifts) {
                // A workshift whose jobId matches no job adds no tiles.
                val job = jobs.firstOrNull { it.id == workshift.jobId } ?: continue
                // Timestamps of this job's shift, newest first
                val workerTimestamps = timestamps.asSequence().filter { it.jobId == workshift.jobId && it.shift == workshift.shift }.sortedDescending().toList()
                // Keeps the order of workers, not the shift's lists, and a worker in both onsite
                // and scheduled still yields one tile.
                val filteredWorkers = workers.filter { workshift.onsite.contains(it.id) || workshift.scheduled.any { scheduled -> scheduled.id == it.id } }
                for (worker in filteredWorkers) {
                    val storedTimestamps = workerTimestamps.filter { it.workerId == worker.id }
                    // Type comes from the first timestamp in the descending order; null means this
                    // worker has none for the shift.
                    val type = storedTimestamps.firstOrNull()?.type
                    val startTime = storedTimestamps.firstOrNull { it.type == ClockType.SHIFT_START }?.date
                    // Out time is shown only when that first timestamp is SHIFT_END, so a worker
                    // who clocked in again shows none.
                    val endTime = storedTimestamps.firstOrNull()?.takeIf { it.type == ClockType.SHIFT_END }?.date
                    val hasNoPhone = storedTimestamps.any { it.isNoPhone }
                    // Clocked in with any no-phone stamp uses accent_300/600, clocked in otherwise
                    // uses accent_200/500, and a null type or one not clocked in uses grey.
                    val tileBgColor = getColor((if (type?.isClockedIn == true)
                        (if (hasNoPhone) R.color.accent_300 else R.color.accent_200) else R.color.grey_100))
                    val tileStrokeColor = getColor((if (type?.isClockedIn == true)
                        (if (hasNoPhone) R.color.accent_600 else R.color.accent_500) else R.color.grey_500))
                    // The extra no-phone line appears only on screens at least 600 dp wide.
                    val noPhoneText = if (hasNoPhone && screenWidthDp >= 600) "\n${getString(R.string.btn_no_phone).uppercase(Locale.getDefault())}" else ""
                    // Title and hours are split by " | " only from 600 to under 720 dp, otherwise
                    // by a newline. Missing times show "-" at 600 dp and up and nothing below, and
                    // narrow screens add " -" after the in time. Text is dimmed only for a known
                    // type that is not clocked in.
                    add(MgrTerminalItem(
                        bgColor = tileBgColor,
                        bgStrokeColor = tileStrokeColor,
                        clockType = type,
                        endTime = workshift.endTime,
                        firstName = worker.firstName,
                        imageUrl = worker.profileUrl,
                        isNoPhone = hasNoPhone,
                        jobExternalId = job.externalId,
                        jobId = job.id,
                        jobTitle = job.jobTitle,
                        jobTitleHours = "${job.jobTitle}${(if (screenWidthDp >= 600 && screenWidthDp < 720) " | " else "\n")}${workshift.startTime.formatDateTimeRange(workshift.endTime)}",
                        lastName = worker.lastName,
                        lunchRemaining = job.calcLunchRemaining(storedTimestamps, worker.id, workshift.shift),
                        minLunch = job.minLunch,
                        name = worker.name,
                        shift = workshift.shift,
                        sortType = WorkerSortType.NAME_ASC,
                        startTime = workshift.startTime,
                        status = "${getString((if (type == null) R.string.not_clocked_in else (if (type.isClockedIn) R.string.clocked_in else R.string.clocked_out)))}$noPhoneText",
                        textColor = getColor(if (type?.isClockedIn == false) R.color.black_t54 else R.color.black_t87),
                        timeIn = startTime,
                        timeOut = endTime,
                        timeInText = startTime?.let { ((it.formatTime()) + (if (screenWidthDp < 600) " -" else "")) } ?: (if (screenWidthDp >= 600) "-" else ""),
                        timeOutText = endTime?.let { it.formatTime() } ?: (if (screenWidthDp >= 600) "-" else ""),
                        workerExternalId = worker.externalId,
                        workerId = worker.id,
                    ))
                }
            }
        }
    }

    fun sortedItems(sortType: WorkerSortType): List<ListItem> {
        return items.apply {
            // Dropping old headers first leaves only one header after repeated calls.
            removeAll { it is MgrTerminalHeaderItem }
            for ((i, item) in withIndex()) {
                if (item is MgrTerminalItem) {
                    // Setting by index changes no size, so it is allowed during this iteration.
                    this[i] = item.copy(sortType = sortType)
                }
            }
            // Reverses the list's current order on each call.
            reverse()
            // An empty list gets no header.
            if (isNotEmpty()) {
                this.add(0, MgrTerminalHeaderItem(sortType))
            }
            logDebug("toMgrTerminalItems, sortType: $sortType, list size: ${this.size}")
        }
    }
}
