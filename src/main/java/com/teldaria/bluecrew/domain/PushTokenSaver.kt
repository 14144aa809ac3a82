package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.domain.chat.PreferenceUtils
import io.reactivex.functions.Action

internal class PushTokenSaver(private val token: String) : Action {

    override fun run() {
        // Writes the token under the SAVED_PUSH_TOKEN key when the Action runs.
        PreferenceUtils.putPrefs(PreferenceUtils.getPrefs(), "SAVED_PUSH_TOKEN" to token)
    }
}
