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
