/*
 * Sends a clock action that was saved while offline, when WorkManager runs this job. doWork
 * rebuilds the Timesheet from the input data, sends it, waits for the reply and then shows a
 * success notification. If no Timesheet can be built, the job fails without a request. On an
 * exception, network errors lead to a reminder and a retry, and all other errors end in a failure
 * notification.
 */
package com.teldaria.bluecrew.domain.workers

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.teldaria.bluecrew.data.models.Timesheet
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.chat.isNetworkError
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.ui.base.dialog.NotificationHelper
import com.crashlytics.android.Crashlytics

class ClockWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    override fun doWork(): Result = try {
        Timesheet.fromWorkData(inputData)?.let { assignment ->
            BlueCrewApi.clockTimesheet(assignment).blockingGet()
            NotificationHelper.notifyOfflineClockSuccess(applicationContext)
            Result.success()
        } ?: Result.failure()
    } catch (e: Exception) {
        // Crashlytics logging happens only when reportNonNetworkError is true for the exception,
        // and also for its cause when a cause exists.
        if (e.reportNonNetworkError() && e.cause?.let { it.reportNonNetworkError() } != false) {
            Crashlytics.logException(e.fillInStackTrace())
        }
        // Network failures are retried; anything else fails the clock permanently
        if (e.isNetworkError() || e.cause?.let { it.isNetworkError() } == true) {
            NotificationHelper.notifyOfflineClockReminder(applicationContext)
            Result.retry()
        } else {
            NotificationHelper.notifyOfflineClockFailure(applicationContext)
            Result.failure()
        }
    }

    companion object
}
