/*
 * Marks the app as not rated in analytics and stores hasRated with a snooze deadline of now plus
 * snoozeDays days; for example, 60 days adds 5,184,000,000 ms.
 */
package com.teldaria.bluecrew.ui.base

import com.teldaria.bluecrew.AppGlobals
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.putPrefs

internal object RateAppSnoozeAction : Function2<Boolean, Int, Unit> {
  override fun invoke(hasRated: Boolean, snoozeDays: Int) {
    AppGlobals.analytics.setUserProperty("HAS_RATED_APP", "false")
    prefs.putPrefs(
        "SAVED_RATED_APP" to hasRated,
        "SAVED_RATE_APP_SNOOZE" to System.currentTimeMillis() + snoozeDays * 86400000L
    )
  }

}
