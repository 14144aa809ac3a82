/*
 * Receives a Firebase instance-ID result and forwards its push token to BlueCrewApi for
 * registration; a single shared instance is reused for every call.
 */
package com.teldaria.bluecrew.domain

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.InstanceIdResult

object FcmTokenListener : OnSuccessListener<InstanceIdResult> {
    override fun onSuccess(result: InstanceIdResult) {
        val token = result.token
        BlueCrewApi.registerPushToken(token)
    }
}
