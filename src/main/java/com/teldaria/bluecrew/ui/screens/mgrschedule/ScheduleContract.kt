/*
 * Pairs the schedule view, which receives the loaded items, with the presenter's base view
 * callbacks.
 */
package com.teldaria.bluecrew.ui.screens.mgrschedule

import com.teldaria.bluecrew.ui.base.BaseViewCallbacks
import com.teldaria.bluecrew.ui.base.BaseViewState

interface ScheduleContract {
    interface View : BaseViewState {
        fun showScheduleItems(scheduleItems: List<MgrScheduleItem>)
    }

    interface Presenter : BaseViewCallbacks
}
