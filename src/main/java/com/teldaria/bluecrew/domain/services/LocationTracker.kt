/*
 * Keeps one process-wide fused location subscription and the latest fix. connectGoogleApi builds
 * the API client once and connects it only with fine location permission. onConnected then calls
 * updateLocationRequest(true), which picks high-accuracy or battery-saving settings, refreshes
 * lastLocation from the provider's cached fix and registers this object for updates on the main
 * looper. Each update is passed to listener and stored as lastLocation. Calling
 * updateLocationRequest before the client is connected only starts connecting; the requested mode
 * is not kept, and onConnected applies high accuracy.
 */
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
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

object LocationTracker: com.google.android.gms.location.LocationCallback(),
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {
    private var googleApiClient: GoogleApiClient? = null
    /**
     * One request object is mutated in place on every update, so it holds the most recently chosen
     * settings.
     */
    private val locationRequest: LocationRequest = LocationRequest.create()
    /**
     * Only one listener is held; assigning a new one replaces the previous one.
     */
    var listener: LocationProvider? = null
    var lastLocation: Location? = null
        private set

    interface LocationProvider {
        fun onLocation(location: Location)
    }

    /**
     * Reuses the client built on an earlier call; without fine location permission the client is
     * built but not connected.
     */
    fun connectGoogleApi() {
        (googleApiClient ?: GoogleApiClient.Builder(AppGlobals.appContext)
                .addConnectionCallbacks(this as GoogleApiClient.ConnectionCallbacks)
                .addOnConnectionFailedListener(this as GoogleApiClient.OnConnectionFailedListener)
                .addApi(LocationServices.API)
                .build().also { googleApiClient = it }).apply {
            if (AppGlobals.appContext.hasPermission(Permission.ACCESS_FINE_LOCATION)) {
                if (!this.isConnected()) this.connect()
            }
        }
    }
    fun updateLocationRequest(highAccuracy: Boolean) {
        logDebug("setHighAccuracy to $highAccuracy")
        if (!AppGlobals.appContext.hasPermission(Permission.ACCESS_FINE_LOCATION)) return
        // Client calls are made on the main thread; from other threads the same steps are posted
        // to the main looper, after the permission check has run on the caller's thread.
        if (isMainThread()) {
            logDebug("googleApiClient isConnected: ${googleApiClient?.isConnected()}")
            val googleApiClient = googleApiClient
            if (googleApiClient?.isConnected() == true) {
                (if (!highAccuracy && lastLocation != null) { // battery saving
                    locationRequest.setFastestInterval((1000 * 3).toLong()).setInterval((1000 * 60 * 2).toLong()).setSmallestDisplacement(20F)
                        .setPriority(102)
                } else {
                    // (1000 * 1.5).toLong() gives 1500 ms as the fastest rate, with a 5000 ms
                    // interval and 4 m displacement.
                    locationRequest.setFastestInterval((1000 * 1.5).toLong()).setInterval((1000 * 5).toLong()).setSmallestDisplacement(4F)
                        .setPriority(100)
                }).apply {
                    // The cached fix arrives asynchronously, possibly after updates have been
                    // requested; a null result leaves lastLocation unchanged.
                    val ba = LocationServices.getFusedLocationProviderClient(AppGlobals.appContext).apply {
                        this.getLastLocation().addOnSuccessListener {
                            if (it != null) this@LocationTracker.lastLocation = it
                        }
                    }
                    ba.requestLocationUpdates(locationRequest, this@LocationTracker, Looper.getMainLooper())
                }
            } else connectGoogleApi()
        } else {
            Handler(Looper.getMainLooper()).post {
                logDebug("googleApiClient isConnected: ${googleApiClient?.isConnected()}")
                val googleApiClient = googleApiClient
                if (googleApiClient?.isConnected() == true) {
                    (if (!highAccuracy && lastLocation != null) { // battery saving
                        locationRequest.setFastestInterval((1000 * 3).toLong()).setInterval((1000 * 60 * 2).toLong()).setSmallestDisplacement(20F)
                            .setPriority(102)
                    } else {
                        locationRequest.setFastestInterval((1000 * 1.5).toLong()).setInterval((1000 * 5).toLong()).setSmallestDisplacement(4F)
                            .setPriority(100)
                    }).apply {
                        val ba = LocationServices.getFusedLocationProviderClient(AppGlobals.appContext).apply {
                            this.getLastLocation().addOnSuccessListener {
                                if (it != null) this@LocationTracker.lastLocation = it
                            }
                        }
                        ba.requestLocationUpdates(locationRequest, this@LocationTracker, Looper.getMainLooper())
                    }
                } else connectGoogleApi()
            }
        }
    }

    // API client connected
    override fun onConnected(bundle: Bundle?) {
        logEvent(FirebaseEvent.GPS_CONNECTED)

        // Every connect or reconnect starts in high-accuracy mode.
        updateLocationRequest(true)
    }

    // API client connection suspended
    override fun onConnectionSuspended(i: Int) {
        logEvent(FirebaseEvent.GPS_CONNECTION_SUSPENDED)
    }

    // API client connection failed
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        logEvent(FirebaseEvent.GPS_CONNECTION_FAILED)
    }

    // new location update
    override fun onLocationResult(result: LocationResult?) {
        // Results without a location are ignored; the listener runs before lastLocation is
        // replaced, so it can still read the previous fix.
        val location = (result ?: return).getLastLocation() ?: return
        listener?.onLocation(location)
        lastLocation = location
    }
}
