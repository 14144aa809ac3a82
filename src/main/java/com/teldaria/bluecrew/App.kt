package com.teldaria.bluecrew

import android.app.Application

import com.teldaria.bluecrew.ui.base.dialog.NotificationHelper
import com.crashlytics.android.Crashlytics
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics

import io.fabric.sdk.android.Fabric
import io.intercom.android.sdk.Intercom

class App : Application() {
    override fun onCreate() {
        super.onCreate()

        /**
         * Init state like Globals
         */
        appContext = this
        // These globals are lateinit, so they must be set here before any other code reads them.
        analytics = FirebaseAnalytics.getInstance(this)
        facebookLogger = AppEventsLogger.newLogger(this)

        /**
         * Library initialization
         */
        io.branch.referral.c.a(this)

        Intercom.initialize(this, "INTERCOM_API_KEY", "INTERCOM_APP_ID")

        Fabric.with(this, Crashlytics())

        // bugsee is the object that ignores every call, so this init has no effect.
        bugsee.init(this)

        NotificationHelper.createChannels(this)
    }
}
