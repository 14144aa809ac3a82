package com.teldaria.bluecrew

import android.app.Application

import com.teldaria.bluecrew.ui.base.dialog.NotificationHelper
import com.crashlytics.android.Crashlytics
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics

import io.fabric.sdk.android.Fabric
import io.intercom.android.sdk.Intercom
import io.branch.referral.Branch
import androidx.work.Configuration
import androidx.work.WorkManager

class App : Application(), Configuration.Provider {
    override fun onCreate() {
        super.onCreate()

        /**
         * Init state like Globals
         */
        appContext = this
        // These globals are lateinit, so they must be set here before any other code reads them.
        // Firebase's init provider, like Facebook's below, comes from an AAR manifest that isn't merged here.
        FirebaseApp.initializeApp(this)
        analytics = FirebaseAnalytics.getInstance(this)
        FacebookSdk.sdkInitialize(this)
        facebookLogger = AppEventsLogger.newLogger(this)

        /**
         * Library initialization
         */
        Branch.getAutoInstance(this)

        Intercom.initialize(this, "INTERCOM_API_KEY", "INTERCOM_APP_ID")

        Fabric.with(this, Crashlytics())

        // bugsee is the object that ignores every call, so this init has no effect.
        bugsee.init(this)

        NotificationHelper.createChannels(this)
        // WorkManager's init provider also comes from its AAR manifest; the offline clock queue asks for it without a context.
        WorkManager.getInstance(this)
    }

    /** The configuration WorkManager starts with in onCreate (its AAR's manifest isn't merged). */
    override fun getWorkManagerConfiguration() = Configuration.Builder().build()
}
