/*
 * Logging helpers: debug logs and Crashlytics breadcrumbs tagged with the caller's class name,
 * plus UI-action events sent to both Firebase Analytics and the Facebook logger. logEvent turns
 * enum names into strings and forwards them to logUiAction. logUiAction does its work on the main
 * thread, posting there when called from another thread. Actions by demo users are not recorded.
 */
package com.teldaria.bluecrew.domain.chat

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.os.bundleOf
import com.teldaria.bluecrew.analytics
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.enums.FirebaseParam
import com.teldaria.bluecrew.domain.SessionManager.currentUser
import com.teldaria.bluecrew.facebookLogger
import com.teldaria.bluecrew.ui.base.extensions.isMainThread
import com.crashlytics.android.Crashlytics

fun Any.logDebug(message: String) {
    Log.d(javaClass.simpleName, message)
}

fun Any.logCrashlytics(message: String) {
    val tag = javaClass.simpleName
    // The tag is repeated at the end of the message, e.g. "Loaded MainActivity" from class
    // MainActivity.
    Crashlytics.log(Log.DEBUG, tag, "$message $tag")
}

fun logEvent(event: FirebaseEvent, vararg params: Pair<FirebaseParam, Any?>) {
    // For example, param key SCREEN becomes the string "SCREEN", with its value unchanged.
    logUiAction(event.name, *params.map { (first, second) ->
        first.name to second
    }.toTypedArray())
}

fun logUiAction(action: String, vararg params: Pair<String, Any?>) {
    if (isMainThread()) {
        // A null current user is not treated as demo, so actions are logged while signed out, with
        // a null USER_ID.
        if (currentUser?.isDemo != true) {
            // For example, action "Tap" with ("screen" to "Home") gives "Tap, screen: Home".
            val message = buildString {
                append(action)
                params.forEach { (key, value) ->
                    append(", ")
                    append(key)
                    append(": ")
                    append(value.toString())
                }
            }
            Crashlytics.setString("LastUiAction", message)

            // USER_ID comes first and params follow, so a param named USER_ID overwrites it.
            // bundleOf throws for value types a Bundle cannot hold.
            val bundle = bundleOf("USER_ID" to currentUser?.externalId, *params)

            analytics.logEvent(action, bundle)
            facebookLogger.logEvent(action, bundle)
        }
    } else {
        // When posted, currentUser is read when the runnable runs, not when logUiAction was
        // called.
        Handler(Looper.getMainLooper()).post {
            if (currentUser?.isDemo != true) {
                val message = buildString {
                    append(action)
                    params.forEach { (key, value) ->
                        append(", ")
                        append(key)
                        append(": ")
                        append(value.toString())
                    }
                }
                Crashlytics.setString("LastUiAction", message)

                val bundle = bundleOf("USER_ID" to currentUser?.externalId, *params)

                analytics.logEvent(action, bundle)
                facebookLogger.logEvent(action, bundle)
            }
        }
    }
}
