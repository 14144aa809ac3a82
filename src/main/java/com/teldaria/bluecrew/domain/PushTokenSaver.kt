/*
 * Rx Action that, when run, stores the token through putPrefs under the SAVED_PUSH_TOKEN key.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.putPrefs
import io.reactivex.functions.Action

internal class PushTokenSaver(private val token: String) : Action {

    override fun run() {
        prefs.putPrefs("SAVED_PUSH_TOKEN" to token)
    }
}
