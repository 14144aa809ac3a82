/*
 * Registers the app's two notification channels and posts notifications into them for offline
 * clock outcomes and recommended jobs. `createChannels` should run before any `notify*` call on
 * Android O and later, and the channel ids it registers must match the ids the `notify*` methods
 * pass. Each `notify*` method logs an analytics event, then hands `postNotification` a lambda that
 * adds text, grouping and, for jobs, a tap intent on top of a shared base builder. Every post uses
 * notification id 0, so each new notification replaces whichever one from this helper is showing.
 */
package com.teldaria.bluecrew.ui.base.dialog

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.ui.MainActivity
import com.teldaria.bluecrew.ui.base.extensions.appName
import com.teldaria.bluecrew.ui.base.extensions.getColor
import com.teldaria.bluecrew.ui.base.extensions.notificationManager
import com.teldaria.bluecrew.ui.base.widgets.drawing.DotRingRenderer
import java.util.Random

object NotificationHelper {

  fun createChannels(context: Context) {
    // Notification channels exist only from API 26, so older devices skip registration and post
    // without one.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

    val notifManager = context.notificationManager

    val jobNotification = createChannel(
        id = "JobNotification",
        name = context.getString(R.string.channel_job_notification),
        importance = NotificationManager.IMPORTANCE_HIGH
    ) {
      it.description = context.getString(R.string.channel_job_notification_desc)
      // `getColor` here is the imported `Context` extension, not `Context.getColor` from a newer
      // API level.
      it.lightColor = context.getColor(R.color.primary)
      it.enableVibration(true)
    }

    val offlineClockNotification = createChannel(
        id = "OfflineClock",
        name = context.getString(R.string.channel_offline_clock_status),
        importance = NotificationManager.IMPORTANCE_HIGH
    ) {
      it.description = context.getString(R.string.channel_offline_clock_status_desc)
    }

    // Both channels are registered in one call; registering an existing id again leaves its
    // user-changed settings in place.
    notifManager.createNotificationChannels(listOf(jobNotification, offlineClockNotification))
  }

  /**
   * Send a notification that an offline clock request was successfully processed
   */
  fun notifyOfflineClockSuccess(context: Context) {
    logEvent(FirebaseEvent.NOTIFICATION_CLOCK_SUCCESS)
    postNotification(context, channelId = "OfflineClock") {
      it.setContentText(context.getString(R.string.offline_clock_success))
      // Each outcome gets its own group key, so success, failure and reminder notifications are
      // grouped apart.
      it.setGroupAndAutoCancel("OfflineClockSuccess", true)
    }
  }

  /**
   * Send a notification that an offline clock request failed
   */
  fun notifyOfflineClockFailure(context: Context) {
    logEvent(FirebaseEvent.NOTIFICATION_CLOCK_FAILED)
    postNotification(context, channelId = "OfflineClock") {
      it.setContentText(context.getString(R.string.offline_clock_failure))
      it.setGroupAndAutoCancel("OfflineClockFailure", true)
    }
  }

  /**
   * Send a reminder that an offline clock request is still pending.
   */
  fun notifyOfflineClockReminder(context: Context) {
    logEvent(FirebaseEvent.NOTIFICATION_CLOCK_REMINDER)
    postNotification(context, channelId = "OfflineClock") {
      it.setContentText(context.getString(R.string.offline_clock_pending_reminder))
      it.setGroupAndAutoCancel("OfflineClockReminder", true)
    }
  }

  /**
   * Post a notification for recommended jobs
   */
  fun notifyJobs(context: Context, messages: List<String>, jobIds: List<String>) {
    logEvent(FirebaseEvent.NOTIFICATION_DEFAULT)
    postNotification(context, channelId = "JobNotification") {
      // The random request code keeps this `PendingIntent` from matching one made earlier with
      // another code, so `FLAG_UPDATE_CURRENT` does not overwrite that one's job ids.
      val rand = Random().nextInt(10000)
      val intent = Intent(context, MainActivity::class.java).apply {
        putExtra("SAVED_RECOMMENDED_JOB_IDS", jobIds.toTypedArray())
      }
      val pendingIntent =
          PendingIntent.getActivity(context, rand, intent, PendingIntent.FLAG_UPDATE_CURRENT)
      it.setContentIntent(pendingIntent)

      // With one message it is shown directly; otherwise the count is shown, e.g. three messages
      // give "3 " plus the `new_msgs` string. An empty list takes the count branch and shows 0.
      it.setContentText(if (messages.size == 1) {
          messages[0]
      } else {
        "${messages.size} ${context.getString(R.string.new_msgs)}"
      })
      it.setNumber(messages.size)
      // One message expands as big text; several expand as an inbox with one line per message.
      it.setStyle(if (messages.size == 1) {
        NotificationCompat.BigTextStyle().bigText(messages[0])
      } else {
        NotificationCompat.InboxStyle().also { style -> messages.forEach { style.addLine(it) } }
      })
      it.setGroupAndAutoCancel("JobNotification", true)
    }
  }

  /**
   * Only reached from `createChannels`, after its API-level check.
   */
  @TargetApi(Build.VERSION_CODES.O)
  private fun createChannel(
      id: String,
      name: String,
      importance: Int,
      configure: (channel: NotificationChannel) -> Unit
  ): NotificationChannel {
    val channel = NotificationChannel(id, name, importance)
    configure(channel)
    return channel
  }

  private fun NotificationCompat.Builder.setGroupAndAutoCancel(group: String, autoCancel: Boolean) {
    setGroup(group)
    setAutoCancel(autoCancel)
  }

  private fun postNotification(
      context: Context,
      channelId: String,
      configure: (NotificationCompat.Builder) -> Unit
  ) {
    val notifManager = NotificationManagerCompat.from(context)
    val notif = NotificationCompat.Builder(context, channelId).apply {
      setSmallIcon(io.intercom.android.sdk.fcm.R.drawable.intercom_push_icon)
      // The large icon is a ring rendered at 32dp, e.g. 96px on a density-3 screen.
      setLargeIcon(DotRingRenderer.getRing(context, context.resources.run {
        (32f * displayMetrics.density).toInt()
      }).bitmap)
      setShowWhen(true)
      priority = NotificationCompat.PRIORITY_HIGH
      setContentTitle(context.appName)
      setColor(-1)
      setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
      // `configure` runs last, so callers can override any default set above.
      configure(this)
    }
    val id = 0
    notifManager.notify(id, notif.build())
  }

}
