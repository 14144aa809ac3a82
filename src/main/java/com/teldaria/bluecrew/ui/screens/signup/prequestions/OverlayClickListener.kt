/*
 * A shared singleton click listener that ignores the clicked view and only logs the photo-overlay
 * signup event.
 */
package com.teldaria.bluecrew.ui.screens.signup.prequestions

import android.view.View

import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.domain.chat.logEvent

internal object OverlayClickListener : View.OnClickListener {

    override fun onClick(v: View?) = logEvent(FirebaseEvent.SIGNUP_PHOTO_CLICKOVERLAY)
}
