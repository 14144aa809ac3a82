/*
 * Declares the view callbacks the schedule code drives: showing the built items with their per-day
 * colors, reporting today's completed or active job, and signalling a saved ping.
 */
package com.teldaria.bluecrew.ui.screens.schedule

import com.teldaria.bluecrew.data.collections.IndexedArraySet
import com.teldaria.bluecrew.data.models.Job
import com.teldaria.bluecrew.ui.base.BaseContract
import com.teldaria.bluecrew.ui.base.WorkerScreenContract
import com.teldaria.bluecrew.ui.base.status.StatusColor
import com.teldaria.bluecrew.ui.screens.schedule.items.ScheduleItem

interface ScheduleContract {

    interface ScheduleView2 : BaseContract.BaseView {

        fun showSchedule(schedule: List<ScheduleItem>, dayStatus: IndexedArraySet<StatusColor>)

        /**
         * ScheduleBuilder calls these once per shift of today, so they may repeat for one job.
         */
        fun showCompletedJob(job: Job)
        fun showActiveJob(job: Job)

        fun onPingSaved()
    }

    interface SchedulePresenterContract : WorkerScreenContract.WorkerViewProvider
}
