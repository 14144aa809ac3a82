/*
 * Pairs each setting with a string key and a default typed as Any, which is either an Int or a
 * Boolean, so readers must cast according to the constant they read.
 */
package com.teldaria.bluecrew.data.enums

enum class RemoteConfig(val key: String, val default: Any) {
    CURRENT_APP_VERSION("currentAppVersion", 219),
    IS_CHIRP_BROADCAST_ENABLED("isChirpBroadcastEnabled", true),
    IS_CHIRP_LISTEN_ENABLED("isChirpListenEnabled", true),
    MIN_APP_VERSION("minAppVersion", 0),
    MIN_SHIFTS_FOR_REQUEST_DAY_OFF("minShiftsForRequestDayOff", 10),
    WILL_ASK_FOR_APP_REVIEW("willAskForAppReview", true)
}
