/*
 * Turns the Applozic chat SDK's callback tasks into RxJava Maybes and runs the sign-in and
 * sign-out flow for chat push notifications. updatePushRegistration fetches a Firebase token and
 * passes it to registerApplozic. Once Applozic reports the user as registered, it calls
 * registerForPush and then enables notifications on the main thread. Each task wrapper turns a
 * null success response into an empty completion, a failure into an error, and disposal into
 * cancelling the task. logoutApplozic disables notifications before logging out, on the IO
 * scheduler.
 */
package com.teldaria.bluecrew.domain.chat

import android.content.Context
import com.applozic.mobicomkit.Applozic
import com.applozic.mobicomkit.ApplozicClient
import com.teldaria.bluecrew.appContext
import com.teldaria.bluecrew.data.models.User
import com.teldaria.bluecrew.data.util.observeOnMainThread
import com.teldaria.bluecrew.data.util.subscribeOnIo
import com.crashlytics.android.Crashlytics
import com.google.firebase.iid.FirebaseInstanceId
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function

fun Applozic.registerApplozic(
    context: Context,
    user: User,
    firebaseToken: String
): Maybe<com.applozic.mobicomkit.api.account.register.RegistrationResponse> {
    // The app's auth token is used as the Applozic password, with CLIENT authentication.
    val registration = com.applozic.mobicomkit.api.account.user.User().apply {
        setUserId(user.externalId)
        setDisplayName(user.name)
        setEmail(user.email)
        setAuthenticationTypeId(com.applozic.mobicomkit.api.account.user.User.AuthenticationType.CLIENT.getValue())
        // A blank token, such as the "" fallback from updatePushRegistration, becomes null, so no
        // registration ID is sent.
        setRegistrationId(if (firebaseToken.isBlank()) null else firebaseToken)
        setPassword(user.authToken)
        setImageLink(user.profileUrl)
    }
    return Maybe.create<com.applozic.mobicomkit.api.account.register.RegistrationResponse> { emitter ->
        val task = com.applozic.mobicomkit.api.account.user.UserLoginTask(
            registration,
            object : com.applozic.mobicomkit.api.account.user.UserLoginTask.TaskListener {
                override fun onSuccess(b: com.applozic.mobicomkit.api.account.register.RegistrationResponse?, ctx: Context?) {
                    // A null response completes the Maybe empty, so any downstream flatMap is
                    // skipped rather than failed.
                    b?.let {
                        emitter.onSuccess(it)
                    } ?: run {
                        emitter.onComplete()
                    }
                }

                override fun onFailure(b: com.applozic.mobicomkit.api.account.register.RegistrationResponse?, e: Exception?) {
                    // An exception is substituted when the SDK gives none. tryOnError does not
                    // pass the error to the global RxJava handler when the subscriber has already
                    // disposed.
                    emitter.tryOnError(
                        e ?: IllegalStateException("Applozic Registration failed with no exception provided")
                    )
                }
            },
            context
        )
        // The cancellable is set before execute, so disposing at any time cancels the running
        // task.
        emitter.setCancellable { task.cancel(true) }
        task.execute()
    }
}

/**
 * Registers the user with Applozic and then registers the push token, unless the user
 * is a demo user or is already registered.
 */
fun Applozic.updatePushRegistration(user: User) {
    // Demo users never register with Applozic or for push.
    if (user.isDemo) return
    if (com.applozic.mobicomkit.api.account.user.MobiComUserPreference.getInstance(appContext).isRegistered()) return

    FirebaseInstanceId.getInstance().fetchPushToken()
            .subscribeOnIo()
            // Without a push token, register anyway with an empty one.
            .onErrorResumeNext(Function<Throwable, Maybe<String>> { e ->
                if (e.reportNonNetworkError())
                    // The error is logged only when reportNonNetworkError returns true, and the
                    // chain continues either way.
                    Crashlytics.logException(e.fillInStackTrace())
                Maybe.just("")
            })
            .flatMap { firebaseToken ->
                registerApplozic(appContext, user, firebaseToken)
            }
            .doOnError {
                // This is a side effect only: the registration error still flows on to the
                // subscriber's error callback.
                if (it.reportNonNetworkError())
                    Crashlytics.logException(it.fillInStackTrace())
            }
            .filter { com.applozic.mobicomkit.api.account.user.MobiComUserPreference.getInstance(appContext).isRegistered() }
            .flatMap {
                registerForPush(appContext)
            }
            .observeOnMainThread()
            .subscribe({
                // This runs on the main thread only when registerForPush emits a response. An
                // empty result skips it.
                ApplozicClient.getInstance(appContext).enableNotification()
            }, {
                if (it.reportNonNetworkError())
                    Crashlytics.logException(it.fillInStackTrace())
            })
}

/**
 * Registers the device's push token with Applozic.
 */
fun Applozic.registerForPush(context: Context): Maybe<com.applozic.mobicomkit.api.account.register.RegistrationResponse> {
    return Maybe.create<com.applozic.mobicomkit.api.account.register.RegistrationResponse> { emitter ->
        val applozic = Applozic.getInstance(context)
        // The device key is read when the Maybe is subscribed, which in updatePushRegistration
        // comes after registerApplozic has finished.
        val deviceKey = applozic.getDeviceRegistrationId()
        val task = com.applozic.mobicomkit.api.account.user.PushNotificationTask(
            deviceKey,
            object : com.applozic.mobicomkit.api.account.user.PushNotificationTask.TaskListener {
                override fun onSuccess(b: com.applozic.mobicomkit.api.account.register.RegistrationResponse?) {
                    b?.let {
                        emitter.onSuccess(it)
                    } ?: run {
                        emitter.onComplete()
                    }
                    // Notifications are enabled on every success callback, including one with a
                    // null response, after the result has been emitted.
                    ApplozicClient.getInstance(context).enableNotification()
                }

                override fun onFailure(b: com.applozic.mobicomkit.api.account.register.RegistrationResponse?, e: Exception?) {
                    emitter.tryOnError(
                        e ?: IllegalStateException("Applozic PushNotificationTask failed with no " +
                            "exception provided")
                    )
                }
            },
            context)
        emitter.setCancellable { task.cancel(true) }
        task.execute()
    }
}

fun Applozic.logoutApplozic(context: Context): Disposable {
    return Completable.fromAction {
        // Notifications are turned off before the logout call.
        ApplozicClient.getInstance(context).disableNotification()
        com.applozic.mobicomkit.api.account.user.UserClientService(context).logout()
    }
    .subscribeOnIo()
    .observeOnMainThread()
    .subscribe({}, {
        if (it.reportNonNetworkError())
            Crashlytics.logException(it.fillInStackTrace())
    })
}
