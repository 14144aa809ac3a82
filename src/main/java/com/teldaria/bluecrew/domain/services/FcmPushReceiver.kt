/*
 * Handles incoming push payloads and push token refreshes. For a signed-in user, onMessageReceived
 * hands Intercom and Applozic pushes to their clients and stops. A SCHEDULE push starts a delayed
 * ping fetch saved to prefs, and a manager's MGR_UPDATE push either saves timestamps carried in
 * the payload or starts a delayed company-jobs fetch. Per-instance flags and last-success times
 * keep fetches from overlapping and space them six seconds after a success. Otherwise a non-blank
 * message field is queued in companion lists shared by all instances, which feed the job
 * notification.
 */
package com.teldaria.bluecrew.domain.services

import com.applozic.mobicomkit.Applozic
import com.teldaria.bluecrew.data.enums.ClockType
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.models.MgrTimestamp
import com.teldaria.bluecrew.data.util.flatMapOptional
import com.teldaria.bluecrew.data.util.observeOnMainThread
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.DatabaseHelper
import com.teldaria.bluecrew.domain.SessionManager
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.gson
import com.teldaria.bluecrew.domain.chat.logDebug
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.chat.putPrefs
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.domain.models.bodies.MgrJobsBody
import com.teldaria.bluecrew.domain.models.responses.MgrTimestampResponse
import com.teldaria.bluecrew.domain.models.responses.PingResponse
import com.teldaria.bluecrew.ui.base.dialog.NotificationHelper
import com.crashlytics.android.Crashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import io.intercom.android.sdk.push.IntercomPushClient
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import kotlin.math.max

class FcmPushReceiver : FirebaseMessagingService() {
    /**
     * Each flag is true from scheduling until its fetch ends; while it is true, later pushes of
     * that kind are dropped.
     */
    private var pingScheduled = false
    private var managerUpdateScheduled = false

    /**
     * Wall-clock millis of the last successful fetch; zero means none yet, so the first fetch runs
     * without delay.
     */
    private var lastPingTime = 0L
    private var lastManagerUpdateTime = 0L

    companion object {
        /**
         * Shared across service instances; messages are unique by text, and pendingJobIds is
         * emptied whenever a message is added to an empty list.
         */
        val pendingMessages: MutableList<String> = ArrayList()
        private val pendingJobIds: MutableSet<String> = LinkedHashSet()
    }

    private val intercomPushClient = IntercomPushClient()

    override fun onMessageReceived(message: RemoteMessage) {
        logDebug("onMessageReceived from: ${message.getFrom()}, data: ${message.getData()?.toString()}")
        // Every push, Intercom and Applozic ones included, is ignored without payload data or a
        // signed-in user.
        val data = message.getData() ?: return
        val user = SessionManager.currentUser ?: return

        if (intercomPushClient.isIntercomPush(data)) {
            intercomPushClient.handlePush(application, data)
            logEvent(FirebaseEvent.PUSH_INTERCOM)
            return
        }

        if (com.applozic.mobicomkit.api.notification.MobiComPushReceiver.isMobiComPushNotification(data)) {
            logEvent(FirebaseEvent.PUSH_APPLOZIC)
            com.applozic.mobicomkit.api.notification.MobiComPushReceiver.processMessageAsync(this, data)
            return
        }

        if (data["context"] == "SCHEDULE") {
            logEvent(FirebaseEvent.PUSH_BC_PING)

            // Demo and manager users return before the fetch and so also skip the message handling
            // at the end.
            if (user.isDemo) return

            if (user.isManager) return

            // Set before scheduling so a burst of pushes yields one fetch. It is cleared once the
            // fetch ends, whatever the outcome.
            if (pingScheduled) return
            // Returning on the line above also skips the message handling at the end, so a
            // SCHEDULE push arriving while a fetch is pending never queues its message.
            pingScheduled = true

            // The delay is what remains of six seconds since the last save: a push 2 s after it
            // waits 4 s, and one 10 s after fires at once.
            Single.timer(
                max(lastPingTime + (1000 * 6) - System.currentTimeMillis(), 0L),
                TimeUnit.MILLISECONDS
            ).flatMapMaybe {
                BlueCrewApi.getPings()
            }
            .flatMapOptional(PingResponse::toPingData)
            .observeOnMainThread()
            .doFinally { pingScheduled = false }
            .subscribe({
                // The time is recorded only here, so a failed fetch does not postpone the next
                // one.
                prefs.putPrefs("SAVED_PING" to gson.toJson(it))
                lastPingTime = System.currentTimeMillis()
                pingScheduled = false
            }, {
                if (it.reportNonNetworkError()) {
                    Crashlytics.logException(it.fillInStackTrace())
                }
            })
        } else if (data["context"] == "MGR_UPDATE" && user.isManager) {
            if (user.isDemo) return
            val timestampsData = data["updatedTimestamps"]
            if (timestampsData != null) {
                logEvent(FirebaseEvent.PUSH_BC_MGR_UPDATE_TS)
                // Entries with a missing type, or a type ClockType does not define, are dropped
                // instead of failing the whole list.
                val timestamps = gson.fromJson<List<MgrTimestampResponse>>(timestampsData, object : com.google.gson.reflect.TypeToken<List<MgrTimestampResponse>>() {}.type).mapNotNull {
                    if (it.type == null) return@mapNotNull null
                    val type = try { ClockType.valueOf(it.type) } catch (e: IllegalArgumentException) {
                        return@mapNotNull null
                    }
                    MgrTimestamp(it.id, it.time, it.job_id, it.is_no_phone, it.shift, type, it.user_id)
                }
                // Payload timestamps replace a fetch: the branch returns, so no jobs request runs
                // and any message field is ignored.
                if (timestamps.isNotEmpty()) {
                    DatabaseHelper.database.mgrTimestampStore().saveTimestamps(timestamps)
                }
                return
            }
            logEvent(FirebaseEvent.PUSH_BC_MGR_UPDATE)

            // With no doFinally here, both callbacks clear the flag; they run on the timer's
            // scheduler thread, since no observeOn is applied.
            if (managerUpdateScheduled) return
            managerUpdateScheduled = true

            Single.timer(
                max(lastManagerUpdateTime + (1000 * 6) - System.currentTimeMillis(), 0L),
                TimeUnit.MILLISECONDS
            ).flatMap {
                BlueCrewApi.getCompanyJobs(DatabaseHelper.database, user.companyId, MgrJobsBody.today())
            }.subscribe({
                lastManagerUpdateTime = System.currentTimeMillis()
                managerUpdateScheduled = false
            }, {
                managerUpdateScheduled = false
                if (it.reportNonNetworkError()) {
                    Crashlytics.logException(it.fillInStackTrace())
                }
            })
        }

        // Reached for pushes with other contexts and after a fetch has been started; a blank
        // message is logged but not queued.
        val message = data["message"]
        if (message != null) {
            logEvent(FirebaseEvent.PUSH_BC_DEFAULT)
            if (message.isBlank()) return
            addPendingMessage(message, data["jobId"])
        }
    }

    /**
     * Applozic's server-side update runs only for an already registered Applozic user, and its
     * failures are caught instead of propagating.
     */
    override fun onNewToken(token: String?) {
        if (token == null) return
        logDebug("onTokenRefresh: $token")
        BlueCrewApi.registerPushToken(token)
        intercomPushClient.sendTokenToIntercom(application, token)
        Applozic.getInstance(this).setDeviceRegistrationId(token)
        if (com.applozic.mobicomkit.api.account.user.MobiComUserPreference.getInstance(this).isRegistered()) {
            try {
                com.applozic.mobicomkit.api.account.register.RegisterUserClientService(this).updatePushNotificationId(token)
            } catch (e: Exception) {
                if (e.reportNonNetworkError()) {
                    Crashlytics.logException(e.fillInStackTrace())
                }
            }
        }
    }

    /**
     * A duplicate text is ignored entirely, so its job id is neither stored nor synced. Each job
     * id's arrival time is saved in prefs under the id itself. The notification is rebuilt from
     * the whole queue, and a full sync runs only when a job id came along.
     */
    private fun addPendingMessage(message: String, jobId: String?) {
        if (pendingMessages.contains(message)) return
        if (pendingMessages.isEmpty()) pendingJobIds.clear()
        pendingMessages.add(message)

        if (jobId != null) {
            pendingJobIds.add(jobId)
        }
        if (jobId != null) {
            prefs.putPrefs(jobId to System.currentTimeMillis())
        }

        NotificationHelper.notifyJobs(applicationContext, pendingMessages, pendingJobIds.toList())
        if (jobId == null) return
        SessionManager.currentUser?.let { BlueCrewApi.syncAll(DatabaseHelper.database, it) }
    }
}
