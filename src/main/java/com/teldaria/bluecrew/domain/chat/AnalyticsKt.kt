/*
 * Extension functions that copy a signed-in user's fields into Firebase Analytics user properties,
 * reset those properties on logout, and wrap the instance-ID token lookup as an RxJava Maybe.
 */
package com.teldaria.bluecrew.domain.chat

import com.teldaria.bluecrew.data.models.User
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.iid.FirebaseInstanceId
import io.reactivex.Maybe

fun FirebaseAnalytics.setUserProperties(user: User) {
    // A blank externalId is sent as null, so a user without one is never given an empty user ID.
    setUserId(user.externalId.ifBlank { null })
    setUserProperty("AUDIENCE_TYPE", if (user.isManager) {
        "MANAGERS"
    } else {
        "WORKERS"
    })
    setUserProperty("USER_ACCOUNT_TYPE", user.accountType.name)
    setUserProperty("USER_ACCOUNT_STATUS", user.status.name)
    setUserProperty("POINTS", user.pointsTotal.toString())
}

fun FirebaseAnalytics.clearUserProperties() {
    setUserId(null)
    // Unlike the other properties, AUDIENCE_TYPE is set to a value, not cleared, so logged-out
    // sessions can still be grouped.
    setUserProperty("AUDIENCE_TYPE", "LOGGED_OUT")
    setUserProperty("USER_ACCOUNT_TYPE", null)
    setUserProperty("USER_ACCOUNT_STATUS", null)
    setUserProperty("POINTS", null)
}

fun FirebaseInstanceId.fetchPushToken(): Maybe<String> {
    // The Maybe emits the token on success, errors on failure, and completes empty if the task is
    // cancelled.
    return Maybe.create<String> { emitter ->
        instanceId
                .addOnSuccessListener {
                    emitter.onSuccess(it.token)
                }
                .addOnFailureListener {
                    emitter.tryOnError(it)
                }
                .addOnCanceledListener {
                    emitter.onComplete()
                }
    }
}
