/*
 * Declares hooks a service implements: init, nullable user updates, start and stop, OkHttp client
 * configuration and error reporting.
 */
package com.teldaria.bluecrew.domain.services

import android.app.Application
import com.teldaria.bluecrew.data.models.User
import okhttp3.OkHttpClient

interface ServiceCallback {
    fun init(application: Application)
    fun setUser(user: User?)
    fun start()
    fun stop()
    fun configureClient(clientBuilder: OkHttpClient.Builder)
    fun reportError(throwable: Throwable)
}
