/*
 * Provides one lazily built Firebase Remote Config instance, with defaults taken from every
 * RemoteConfig entry, plus typed getters keyed by those entries.
 */
package com.teldaria.bluecrew.ui.base.extensions

import com.teldaria.bluecrew.data.enums.RemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

/**
 * Built on first access, so developer mode is turned off and the defaults are set before any
 * getter reads through this property.
 */
val remoteConfig: FirebaseRemoteConfig by lazy {
    FirebaseRemoteConfig.getInstance().apply {
        val settings = FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build()
        setConfigSettings(settings)
        // If two entries share a key, associateBy keeps the later entry's default.
        setDefaults(RemoteConfig.values().associateBy({ it.key }, { it.default }))
    }
}

/**
 * The value is read as a Long and truncated by toInt, so numbers outside the Int range wrap
 * around.
 */
fun FirebaseRemoteConfig.getIntConfig(k: RemoteConfig) = getLong(k.key).toInt()

fun FirebaseRemoteConfig.getBooleanConfig(k: RemoteConfig): Boolean = getBoolean(k.key)
