/*
 * Holds one clock event, with its position and shift, and hands it to WorkManager when it must be
 * sent later. clockLater flattens the fields into work input data under the private keys. It
 * enqueues a one-time ClockWorker that waits for a network, plus one shared periodic
 * ClockWorkerTimer. fromWorkData rebuilds an instance from such data, so both sides must keep the
 * same keys and encodings.
 */
package com.teldaria.bluecrew.data.models

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf

import com.teldaria.bluecrew.data.enums.ClockType
import com.teldaria.bluecrew.domain.workers.ClockWorker
import com.teldaria.bluecrew.domain.workers.ClockWorkerTimer

import java.util.Date
import java.util.concurrent.TimeUnit

data class Timesheet(
        val accuracy: Float,
        val date: Date,
        val jobId: String,
        val lastUpdateAt: Long,
        val latitude: Double,
        val longitude: Double,
        val shift: Int,
        val type: ClockType,
        val userId: String,
        val isUserInput: Boolean = false,
        val isOffline: Boolean = false,
        val code: Int = 0
) {

    fun clockLater() {
        val workManager = WorkManager.getInstance()
        // The date is stored as epoch millis and the type as its enum name, matching how
        // fromWorkData reads them. isOffline is not written. The OFFLINE_CLOCKS tag lets queued
        // clocks be queried or cancelled as a group.
        val request = OneTimeWorkRequestBuilder<ClockWorker>()
                .setInputData(workDataOf(
                        ACCURACY to accuracy,
                        DATE to date.time,
                        JOB_ID to jobId,
                        LAST_UPDATE_AT to lastUpdateAt,
                        LATITUDE to latitude,
                        LONGITUDE to longitude,
                        SHIFT to shift,
                        TYPE to type.name,
                        USER_ID to userId,
                        IS_USER_INPUT to isUserInput,
                        CODE to code
                ))
                .addTag("OFFLINE_CLOCKS")
                .setConstraints(Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build())
                .build()
        workManager.enqueue(request)

        // The timer repeats every 8 hours with a 1 hour flex window, so each run falls in the last
        // hour of its period.
        val timerRequest = PeriodicWorkRequestBuilder<ClockWorkerTimer>(8, TimeUnit.HOURS, 1, TimeUnit.HOURS)
                .addTag("OFFLINE_CLOCK_TIMER")
                .build()
        // KEEP leaves an already scheduled timer untouched, so repeated offline clocks never reset
        // its period.
        workManager.enqueueUniquePeriodicWork("OFFLINE_CLOCK_TIMER", ExistingPeriodicWorkPolicy.KEEP, timerRequest)
    }

    companion object {

        /**
         * Returns null if date, job, shift, type or user is missing, using -1 as the absent marker
         * for date and shift. A stored shift of -1 therefore also yields null. An unknown type
         * name makes valueOf throw IllegalArgumentException. Optional fields fall back to zero or
         * false, and the result is always marked offline.
         */
        fun fromWorkData(data: Data): Timesheet? {
            val date = data.getLong(DATE, -1).takeUnless { it == -1L }?.let { Date(it) } ?: return null
            val jobId = data.getString(JOB_ID) ?: return null
            val shift = data.getInt(SHIFT, -1).takeUnless { it == -1 } ?: return null
            val type = data.getString(TYPE)?.let { ClockType.valueOf(it) } ?: return null
            val userId = data.getString(USER_ID) ?: return null
            return Timesheet(
                    data.getFloat(ACCURACY, 0f),
                    date,
                    jobId,
                    data.getLong(LAST_UPDATE_AT, 0),
                    data.getDouble(LATITUDE, 0.0),
                    data.getDouble(LONGITUDE, 0.0),
                    shift,
                    type,
                    userId,
                    data.getBoolean(IS_USER_INPUT, false),
                    true,
                    data.getInt(CODE, 0)
            )
        }

        /**
         * These keys are shared by clockLater and fromWorkData. Renaming one stops work that is
         * already queued from being read back.
         */
        private const val ACCURACY = "ACCURACY"
        private const val DATE = "DATE"
        private const val JOB_ID = "JOB_ID"
        private const val LAST_UPDATE_AT = "LAST_UPDATE_AT"
        private const val LATITUDE = "LATITUDE"
        private const val LONGITUDE = "LONGITUDE"
        private const val SHIFT = "SHIFT"
        private const val TYPE = "TYPE"
        private const val USER_ID = "USER_ID"
        private const val IS_USER_INPUT = "IS_USER_INPUT"
        private const val CODE = "CODE"
    }
}
