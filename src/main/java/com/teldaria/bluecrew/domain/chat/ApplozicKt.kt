package com.teldaria.bluecrew.domain.chat

import android.content.Context
import com.teldaria.bluecrew.domain.chat.Applozic
import com.applozic.mobicomkit.c_2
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
): Maybe<com.applozic.mobicomkit.api.a.a.b> {
    val registration = com.applozic.mobicomkit.api.a.b.f().apply {
        a(user.externalId)
        d(user.name)
        b(user.email)
        d(com.applozic.mobicomkit.api.a.b.f.a_2.CLIENT.a())
        // A blank token is passed as null, so an empty token from a failed fetch is never sent as
        // a value.
        e(if (firebaseToken.isBlank()) null else firebaseToken)
        c(user.authToken)
        j(user.profileUrl)
    }
    // Emits the registration result, or completes empty when the success callback gives null.
    return Maybe.create<com.applozic.mobicomkit.api.a.a.b> { emitter ->
        val task = com.applozic.mobicomkit.api.a.b.j(
            registration,
            object : com.applozic.mobicomkit.api.a.b.j.a_2 {
                override fun a(b: com.applozic.mobicomkit.api.a.a.b?, ctx: Context?) {
                    b?.let {
                        emitter.onSuccess(it)
                    } ?: run {
                        emitter.onComplete()
                    }
                }

                override fun a(b: com.applozic.mobicomkit.api.a.a.b?, e: Exception?) {
                    // tryOnError drops the error if the Maybe is already disposed; a null
                    // exception is replaced so the stream still fails.
                    emitter.tryOnError(
                        e ?: IllegalStateException("Applozic Registration failed with no exception provided")
                    )
                }
            },
            context
        )
        // Disposing the Maybe cancels the running task.
        emitter.setCancellable { task.cancel(true) }
        task.execute()
    }
}

/**
 * Registers the user with Applozic and then registers the push token, unless the user
 * is a demo user or is already registered.
 */
fun Applozic.updatePushRegistration(user: User) {
    if (user.isDemo) return
    // Nothing is done when this check already passes; the same check gates push registration
    // further down.
    if (com.applozic.mobicomkit.api.a.b.c.a(appContext).a()) return

    FirebaseInstanceId.getInstance().fetchPushToken()
            .subscribeOnIo()
            // Without a push token, register anyway with an empty one.
            .onErrorResumeNext(Function<Throwable, Maybe<String>> { e ->
                if (reportNonNetworkError(e))
                    Crashlytics.logException(e.fillInStackTrace())
                // A failed token fetch does not stop registration: it continues with an empty
                // token, logging only non-network errors.
                Maybe.just("")
            })
            .flatMap { firebaseToken ->
                registerApplozic(appContext, user, firebaseToken)
            }
            .doOnError {
                // Logging here does not consume the error; it still reaches the subscribe error
                // handler.
                if (reportNonNetworkError(it))
                    Crashlytics.logException(it.fillInStackTrace())
            }
            .filter { com.applozic.mobicomkit.api.a.b.c.a(appContext).a() }
            .flatMap {
                registerForPush(appContext)
            }
            .observeOnMainThread()
            .subscribe({
                // Runs only when push registration emitted a result; an empty completion reaches
                // neither handler.
                c_2.a(appContext).k()
            }, {
                if (reportNonNetworkError(it))
                    Crashlytics.logException(it.fillInStackTrace())
            })
}

/**
 * Registers the device's push token with Applozic.
 */
fun Applozic.registerForPush(context: Context): Maybe<com.applozic.mobicomkit.api.a.a.b> {
    return Maybe.create<com.applozic.mobicomkit.api.a.a.b> { emitter ->
        val applozic = Applozic.getInstance(context)
        val deviceKey = applozic.c()
        val task = com.applozic.mobicomkit.api.a.b.d(
            deviceKey,
            object : com.applozic.mobicomkit.api.a.b.d.a_2 {
                override fun a(b: com.applozic.mobicomkit.api.a.a.b?) {
                    b?.let {
                        emitter.onSuccess(it)
                    } ?: run {
                        emitter.onComplete()
                    }
                    // Runs after every successful callback, whether or not a result was emitted.
                    c_2.a(context).k()
                }

                override fun a(b: com.applozic.mobicomkit.api.a.a.b?, e: Exception?) {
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
    // Runs on the IO thread; errors are logged, not rethrown, and the returned Disposable lets the
    // caller cancel.
    return Completable.fromAction {
        c_2.a(context).l()
        com.applozic.mobicomkit.api.a.b.h(context).q()
    }
    .subscribeOnIo()
    .observeOnMainThread()
    .subscribe({}, {
        if (reportNonNetworkError(it))
            Crashlytics.logException(it.fillInStackTrace())
    })
}
