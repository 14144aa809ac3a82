package com.teldaria.bluecrew.domain.services

import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.teldaria.bluecrew.AppGlobals
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.domain.chat.hasPermission
import com.teldaria.bluecrew.domain.chat.logDebug
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.permissions.Permission
import com.teldaria.bluecrew.ui.base.extensions.isMainThread
import com.google.android.gms.common.api.d
import com.google.android.gms.common.b_2
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.f

/**
 * A single object for the process: one listener and one lastLocation shared by every caller.
 */
object LocationTracker: com.google.android.gms.location.d(),
    d.b,
    d.c {
    private var googleApiClient: d? = null
    private val locationRequest: LocationRequest = LocationRequest.a()
    var listener: LocationProvider? = null
    var lastLocation: Location? = null
        private set

    interface LocationProvider {
        fun onLocation(location: Location)
    }

    /**
     * The client is built on the first call and reused after that. Without fine location
     * permission, the call stops once it is built.
     */
    fun connectGoogleApi() {
        (googleApiClient ?: d.a_2(AppGlobals.appContext)
                .a(this as d.b)
                .a(this as d.c)
                .a(f.a)
                .b().also { googleApiClient = it }).apply {
            if (hasPermission(AppGlobals.appContext, Permission.ACCESS_FINE_LOCATION)) {
                if (!this.d()) this.b()
            }
        }
    }
    fun updateLocationRequest(highAccuracy: Boolean) {
        logDebug(this, "setHighAccuracy to $highAccuracy")
        if (!hasPermission(AppGlobals.appContext, Permission.ACCESS_FINE_LOCATION)) return
        // Request changes always run on the main thread; calls from other threads post the same
        // work to the main looper.
        if (isMainThread()) {
            logDebug(this, "googleApiClient isConnected: ${googleApiClient?.d()}")
            val googleApiClient = googleApiClient
            if (googleApiClient?.d() == true) {
                (if (!highAccuracy && lastLocation != null) { // battery saving
                    locationRequest.b((1000 * 3).toLong()).a((1000 * 60 * 2).toLong()).a(20F)
                        .a(102)
                } else {
                    // (1000 * 1.5) is a Double, so toLong() yields 1500.
                    locationRequest.b((1000 * 1.5).toLong()).a((1000 * 5).toLong()).a(4F)
                        .a(100)
                }).apply {
                    val ba = f.a(AppGlobals.appContext).apply {
                        this.g().a {
                            // A null result keeps the earlier lastLocation.
                            if (it != null) lastLocation = it
                        }
                    }
                    ba.a(locationRequest, this@LocationTracker, Looper.getMainLooper())
                }
            } else connectGoogleApi()
        } else {
            Handler(Looper.getMainLooper()).post {
                logDebug(this, "googleApiClient isConnected: ${googleApiClient?.d()}")
                val googleApiClient = googleApiClient
                if (googleApiClient?.d() == true) {
                    (if (!highAccuracy && lastLocation != null) { // battery saving
                        locationRequest.b((1000 * 3).toLong()).a((1000 * 60 * 2).toLong()).a(20F)
                            .a(102)
                    } else {
                        locationRequest.b((1000 * 1.5).toLong()).a((1000 * 5).toLong()).a(4F)
                            .a(100)
                    }).apply {
                        val ba = f.a(AppGlobals.appContext).apply {
                            this.g().a {
                                if (it != null) lastLocation = it
                            }
                        }
                        ba.a(locationRequest, this@LocationTracker, Looper.getMainLooper())
                    }
                } else connectGoogleApi()
            }
        }
    }

    // API client connected
    override fun a(bundle: Bundle?) {
        logEvent(FirebaseEvent.GPS_CONNECTED)

        // Every connection starts with high accuracy.
        updateLocationRequest(true)
    }

    // API client connection suspended
    override fun a(i: Int) {
        logEvent(FirebaseEvent.GPS_CONNECTION_SUSPENDED)
    }

    // API client connection failed
    override fun a(connectionResult: b_2) {
        logEvent(FirebaseEvent.GPS_CONNECTION_FAILED)
    }

    // new location update
    override fun a(result: LocationResult?) {
        // Null results, and results without a location, are ignored.
        val location = (result ?: return).a() ?: return
        // The listener runs before lastLocation is updated, so there it still sees the previous
        // fix.
        listener?.onLocation(location)
        lastLocation = location
    }
}
