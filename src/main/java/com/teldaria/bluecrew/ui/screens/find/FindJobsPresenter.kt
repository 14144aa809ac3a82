/*
 * Builds and refreshes the job-browsing list for the find screen. loadJobs merges stored jobs,
 * stored pipeline entries and the chosen sort type, and turns each combination into display items
 * through buildJobItems, JobComparator and JobsState before handing them to the controller.
 * refreshJobs fetches jobs and then pipelines from the API, or in demo mode only flashes the
 * refresh indicator. Both chains are added to the controller's disposable, and their errors pass
 * through ErrorLogger.
 */
package com.teldaria.bluecrew.ui.screens.find

import com.teldaria.bluecrew.domain.chat.getString as getString2
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.JobSortType
import com.teldaria.bluecrew.data.models.Coordinates
import com.teldaria.bluecrew.data.models.Job
import com.teldaria.bluecrew.data.models.Pipeline
import com.teldaria.bluecrew.data.util.DateFormats
import com.teldaria.bluecrew.data.util.SubjectFactory
import com.teldaria.bluecrew.data.util.daysBetween
import com.teldaria.bluecrew.data.util.formatDateTimeRange
import com.teldaria.bluecrew.data.util.hourOfDay
import com.teldaria.bluecrew.data.util.isToday
import com.teldaria.bluecrew.data.util.isTomorrow
import com.teldaria.bluecrew.data.util.observeOnMainThread
import com.teldaria.bluecrew.data.util.toCalendar
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.chat.getColor
import com.teldaria.bluecrew.domain.chat.getQuantityString
import com.teldaria.bluecrew.domain.chat.getString
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.domain.services.LocationTracker
import com.teldaria.bluecrew.ui.base.BaseDemoFragment
import com.teldaria.bluecrew.ui.base.items.ButtonItem
import com.teldaria.bluecrew.ui.base.extensions.addTo
import com.teldaria.bluecrew.ui.base.extensions.refreshWhileSingle
import com.teldaria.bluecrew.ui.base.extensions.toCoordinates
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem
import com.crashlytics.android.Crashlytics
import io.reactivex.BackpressureStrategy
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.Flowables
import kotlin.math.roundToInt

class FindJobsPresenter(controller: FindController) : BaseDemoFragment(), FindContract.Host {
    val controller: FindContract.View2 = controller
    override val screenView get() = controller

    /**
     * Emits the selected [JobSortType].
     */
    val sortType = SubjectFactory.createDefaultSubject(JobSortType.DATE)
    /**
     * Set only from the loadJobs subscriber on the main thread; true while at least one pipeline
     * entry is stored.
     */
    var hasLikedJobs: Boolean = false
        private set

    /**
     * combineLatest emits only after all three sources have emitted, then rebuilds the whole list
     * whenever jobs, pipelines or the sort type change. Location uses the user's address
     * coordinates first and falls back to the tracker's last known location; if both are null,
     * distance sorting falls back to the city name.
     */
    fun loadJobs() {
        // Combine jobs, pipeline entries, and job sort order type.
        Flowables.combineLatest(
                database.jobStore().observeJobs(true),
                database.pipelineStore().observePipelines(),
                sortType.toFlowable(BackpressureStrategy.LATEST)
        )
        { jobs, pipelines, type ->
            JobsState(
                    buildJobItems(
                            input = jobs,
                            sortType = type,
                            coordinates = (user.address.coordinates ?: LocationTracker.lastLocation?.toCoordinates()),
                            hasLikedJobs = pipelines.isNotEmpty()
                    ).jobs, type, pipelines.isNotEmpty()
            )
        }.observeOnMainThread()
                .subscribe({
                    hasLikedJobs = it.hasLikedJobs
                    controller.showJobs(it.jobs, it.sortType)
                }, ErrorLogger)
                .addTo(controller.disposable)

    }

    /**
     * Demo users skip the network: the indicator is shown and a RefreshStopper clears it 150 ms
     * later on the main looper.
     */
    fun refreshJobs() {
        if (user.isDemo) {
            val layout = controller.refreshLayout
            layout?.isRefreshing = true
            // Schedule stopping of refreshing indicator in a bit.
            Handler(Looper.getMainLooper()).postDelayed(RefreshStopper(layout), 150)
            return
        }
        // A failed job fetch is logged and replaced by an empty list, so the pipeline fetch still
        // runs. The pipeline result itself is ignored by PipelineConsumer, and only errors from
        // that second call reach ErrorLogger.
        BlueCrewApi.browseJobs(database, user.externalId)
                .refreshWhileSingle { controller.refreshLayout }
                .onErrorResumeNext { error ->
                    // Report the error, unless it is a network error.
                    if (error.reportNonNetworkError()) {
                        Crashlytics.logException(error.fillInStackTrace())
                    }

                    // Return with empty job list.
                    Single.just(listOf())
                }.flatMap { BlueCrewApi.getPipelines(database, user.externalId) }
                .subscribe(PipelineConsumer, ErrorLogger)
                .addTo(controller.disposable)
    }

    /**
     * Build [list items][ListItem] from [Job]s.
     *
     * @param input the jobs
     * @param sortType the sort type
     * @param coordinates user coordinates to sort job distance
     * @param hasLikedJobs whether the user has any liked jobs
     * @return list items
     */
    private fun buildJobItems(
            input: List<Job>,
            sortType: JobSortType,
            coordinates: Coordinates?,
            hasLikedJobs: Boolean
    ): JobsState {
        // Sort based on sort type.
        val jobs = input.asSequence()
                .sortedWith(JobComparator(sortType, coordinates))

        // Job items come first in sorted order, and the optional prompt button is appended after
        // them.
        val items = mutableListOf<ListItem>()

        jobs.forEach { job ->
            var bgColor = R.drawable.bg_outline
            var glyphColor = R.color.black_t87
            val duration: String
            // Day count is at least 1, so a job that starts and ends on the same day still counts
            // as one day.
            val numDays = job.endTime.daysBetween(job.startTime).coerceAtLeast(1)
            val isToday = job.startTime.isToday()
            // Tomorrow is checked only when the start is not today, so at most one of the two
            // flags is true.
            val isTomorrow = !isToday && job.startTime.isTomorrow()

            val shortDuration = job.address.city
            val icon = job.logo
            // Under 7 days, the label counts shifts rather than days. From 7 to 69 days it shows
            // rounded weeks, so 20 days gives 2.86, shown as 3 weeks. From 70 days up it shows
            // rounded 30-day months, so 100 days gives 3.33, shown as 3 months.
            if (numDays < 7) {
                duration = getQuantityString(R.plurals.duration_days, job.shifts.size, job.shifts.size)
            } else {
                if (numDays < 70) { // 70 days -> 10 weeks, round days to weeks
                    val weeks = (numDays / 7f).roundToInt()
                    duration = getQuantityString(R.plurals.duration_weeks, weeks, weeks)
                } else { //more than 10 weeks, round days to months
                    val months = (numDays / 30f).roundToInt()
                    duration = getQuantityString(R.plurals.duration_months, months, months)
                }
            }
            val durationHours = job.startTime.formatDateTimeRange(job.endTime)
            val durationEstimate = job.externalId

            //Display day (today/tomorrow) or date
            val dateTime = when {
                isToday -> getString2(R.string.day_today)
                isTomorrow -> getString2(R.string.day_tomorrow)
                else -> DateFormats.dateWithDayAbbrev.format(job.startTime)
            }
            when {
                // Jobs starting today or tomorrow get the filled background and white glyph
                // whatever the sort. Otherwise, under date sorting, the outline is thick; all
                // other cases keep the plain outline and default glyph colour.
                isToday or isTomorrow -> {
                    bgColor = R.drawable.bg_outline_fill
                    glyphColor = R.color.white
                }
                sortType == JobSortType.DATE -> {
                    bgColor = R.drawable.bg_outline_thick
                }
            }

            val text = job.title
            val vip = if (job.isVIP) View.VISIBLE else View.GONE
            // The hourly rate is shown only when a wage string exists and the user is not on
            // interview; otherwise the field is an empty string.
            val posted = if (!job.wage.isBlank() && !controller.user.isOnInterview) {
                val payout = job.wage
                getString2(R.string.per_hour, payout)
            } else {
                ""
            }
            items.add(FindItem(
                    shortDuration,
                    icon,
                    duration,
                    durationHours,
                    durationEstimate,
                    sortType,
                    dateTime,
                    bgColor,
                    getColor(glyphColor),
                    text,
                    vip,
                    posted
            ))
        }

        // Place liked job prompt at the end, if necessary.
        if (hasLikedJobs && items.isNotEmpty()) {
            val body = StringBuilder(
                    getString2(R.string.browse_no_jobs_liked)
            ).append(" ").append(getString2(R.string.browse_future_jobs))
            items += ButtonItem(
                    id = 1,
                    gravity = 17,
                    iconStartRes = 0,
                    isTextAllCaps = false,
                    paddingStartDp = -1,
                    text = body.toString(),
                    tintColor = getColor(R.color.black_t87)
            )
        }

        // The caller rewraps only the items list, together with its own sort type and liked flag.
        return JobsState(items, sortType, hasLikedJobs)
    }

    /**
     * A sorting strategy for [Job]s.
     */
    class JobComparator(
            private val type: JobSortType,
            private val coordinates: Coordinates?
    ) : Comparator<Job> {
        /**
         * sortedWith is stable, so jobs with equal keys keep their stored order. Under TIME
         * sorting, that means jobs starting in the same hour on different days stay in stored
         * order.
         */
        override fun compare(o1: Job, o2: Job): Int {
            val result = compareValues(sortKey(o1), sortKey(o2))
            return result
        }

        /**
         * Every job under one comparator yields the same key type, because type and coordinates
         * are fixed per instance. For DISTANCE, this means all keys are distances, or all are city
         * names when coordinates are null.
         */
        private fun sortKey(input: Job): Comparable<*> {
            // Return comparable object per type.
            return when (type) {
                JobSortType.DATE -> input.startTime
                JobSortType.TIME -> input.startTime.toCalendar().hourOfDay
                JobSortType.DISTANCE ->
                    coordinates?.distanceTo(input.address.latitude, input.address.longitude)
                            ?: input.address.city
                // Only digits and dots are kept, and the value is negated so higher pay sorts
                // first. For example, "$18.50/hr" becomes "18.50" and then -18.5. A wage with no
                // digits gets 0, which places it after every positive wage.
                JobSortType.PAY -> {
                    val value = input.wage
                            .filter { it.isDigit() or (it == '.') }
                    if (value.isNotEmpty()) -value.toFloat() else 0f
                }
                JobSortType.DURATION_ASC -> input.endTime.time - input.startTime.time
                // The difference is reversed so that the longest jobs come first under ascending
                // comparison.
                JobSortType.DURATION_DESC -> input.startTime.time - input.endTime.time
            }
        }
    }

    /**
     * Calculated jobs state.
     *
     * @property jobs the jobs, ready for display
     * @property sortType the sort type
     * @property hasLikedJobs whether the user has liked jobs
     */
    private class JobsState(
            val jobs: List<ListItem>,
            val sortType: JobSortType,
            val hasLikedJobs: Boolean
    )

    /*
     * Stops the refresh indicator of the given layout.
     */
    class RefreshStopper(private val layout: SwipeRefreshLayout?) : Runnable {
        override fun run() {
            layout?.isRefreshing = false
        }
    }

    /*
     * Reports the error to Crashlytics, unless it is a network error.
     */
    object ErrorLogger : Consumer<Throwable> {
        /**
         * Returns Unit either way, so network errors are dropped silently.
         */
        override fun accept(error: Throwable) = if (error.reportNonNetworkError()) {
            Crashlytics.logException(error.fillInStackTrace())
        } else {
            Unit
        }
    }

    /*
     * Ignores the loaded pipelines.
     */
    object PipelineConsumer : Consumer<List<Pipeline>> {
        /**
         * Pipelines are already observed through the store in loadJobs, so the fetched list needs
         * no handling here.
         */
        override fun accept(pipelines: List<Pipeline>?) = Unit
    }
}
