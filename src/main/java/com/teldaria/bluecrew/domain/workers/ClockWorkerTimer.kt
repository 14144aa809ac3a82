/*
 * Reminds the user while any job tagged OFFLINE_CLOCKS is unfinished, and cancels its own work
 * request once all of them are finished. An exception asks WorkManager to retry.
 */
package com.teldaria.bluecrew.domain.workers

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.ui.base.dialog.NotificationHelper
import com.crashlytics.android.Crashlytics

class ClockWorkerTimer(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    override fun doWork(): Result = try {
        // Stop this timer once every offline clock has finished, otherwise remind the user again
        if (WorkManager.getInstance().getWorkInfosByTag("OFFLINE_CLOCKS").get().all { it.state.isFinished }) {
            WorkManager.getInstance().cancelWorkById(id)
        } else {
            NotificationHelper.notifyOfflineClockReminder(applicationContext)
        }
        Result.success()
    } catch (e: Exception) {
        if (e.reportNonNetworkError()) {
            Crashlytics.logException(e.fillInStackTrace())
        }
        // Every exception is retried, whether or not it was logged.
        Result.retry()
    }

    companion object
}
