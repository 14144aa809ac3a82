/*
 * Wraps a single WorkforceRowBuilder made from every constructor input, so crews, job titles and
 * rows all come from the same snapshot of the sources.
 */
package com.teldaria.bluecrew.ui.screens.mgrworkforce

import com.teldaria.bluecrew.data.models.Day
import com.teldaria.bluecrew.data.models.MgrCrew
import com.teldaria.bluecrew.data.models.MgrJob
import com.teldaria.bluecrew.data.models.MgrTimestamp
import com.teldaria.bluecrew.data.models.MgrWorker
import com.teldaria.bluecrew.data.models.MgrWorkshift

/**
 * One emission of the workforce sources; the rows are built by WorkforceRowBuilder.
 */
class MgrWorkforceData(
    shifts: List<MgrWorkshift>,
    jobs: List<MgrJob>,
    workers: List<MgrWorker>,
    crewList: List<MgrCrew>,
    timestamps: List<MgrTimestamp>,
    checkedIds: List<String>,
    filter: String,
    tab: MgrWorkforcePresenter.TabState,
    currentDay: Day
) {
    private val rows = WorkforceRowBuilder(shifts, jobs, workers, crewList, timestamps, checkedIds, filter, tab, currentDay)

    /**
     * These are custom getters: crews and jobTitles ask the builder again on every read, and each
     * toMgrWorkforceItems call rebuilds the rows, so reading them once per emission avoids
     * repeated work.
     */
    val crews get() = rows.crewSummaries()
    val jobTitles get() = rows.jobTitles()

    fun toMgrWorkforceItems() = rows.buildRows()
}
