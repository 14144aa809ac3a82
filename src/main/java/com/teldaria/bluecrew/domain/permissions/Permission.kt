package com.teldaria.bluecrew.domain.permissions

import android.Manifest

/**
 * Enum of permissions used within the app.
 */
enum class Permission(val permissionName: String) {

    /**
     * Each mask comes from the ordinal, so reordering or inserting entries changes every later
     * mask. For example, CAMERA is 1 shl 1 = 2.
     */
    ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
    CAMERA(Manifest.permission.CAMERA),
    READ_CONTACTS(Manifest.permission.READ_CONTACTS),
    READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE),
    RECORD_AUDIO(Manifest.permission.RECORD_AUDIO),
    SEND_SMS(Manifest.permission.SEND_SMS),
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    // Each permission gets its own bit, so several permissions asked at once
    // can be combined into a single mask
    val mask: Int = 1.shl(ordinal)

}
