/*
 * Declares the detail screen's contract. The view exposes an optional LocationManager and one show
 * method per model type, each rendering a single model. The presenter adds nothing beyond
 * WorkerViewProvider.
 */
package com.teldaria.bluecrew.ui.screens.detail

import android.location.LocationManager

import com.teldaria.bluecrew.data.models.Job
import com.teldaria.bluecrew.ui.base.BaseContract
import com.teldaria.bluecrew.ui.base.WorkerScreenContract

interface DetailContract {

    /**
     * Every show method takes a non-null model.
     */
    interface DetailView : BaseContract.BaseView {
        /**
         * May be null, so callers must handle its absence.
         */
        val locationManager: LocationManager?

        fun showAlertCard(alertCard: DetailUiAlertCardModel)
        fun showClockIn(clockIn: DetailUiClockInModel)
        fun showHours(hours: DetailUiHoursModel)
        fun showJob(job: Job)
        fun showJobs(jobs: DetailUiJobModel)
        fun showProgress(progress: DetailUiProgressModel)
        fun showMap(map: DetailUiMapModel)
        fun showCurrentScreen(currentScreen: DetailUiCurrentScreen)
    }

    interface DetailPresenter : WorkerScreenContract.WorkerViewProvider
}
