/*
 * Dialog action that snoozes the rating prompt for 60 days without marking the app rated.
 */
package com.teldaria.bluecrew.ui.base

import android.content.DialogInterface

internal object RateLaterAction : (DialogInterface) -> Unit {
  override fun invoke(p1: DialogInterface) {
    RateAppSnoozeAction(false, 60)
  }
}
