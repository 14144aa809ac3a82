package com.teldaria.bluecrew

import android.content.Context

import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Assigned in App.onCreate; reading one before that throws UninitializedPropertyAccessException.
 */
lateinit var appContext: Context
lateinit var analytics: FirebaseAnalytics
lateinit var facebookLogger: AppEventsLogger

/**
 * The same globals as members of one object; each reads the top-level var above.
 */
object AppGlobals {
    val appContext: Context get() = com.teldaria.bluecrew.appContext
    val analytics: FirebaseAnalytics get() = com.teldaria.bluecrew.analytics
    val firebaseAnalytics: FirebaseAnalytics get() = analytics

    @JvmName("appContext")
    fun getAppContext(): Context = appContext
}
