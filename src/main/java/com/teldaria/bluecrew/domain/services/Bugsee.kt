package com.teldaria.bluecrew.domain.services

import android.app.Application
import com.teldaria.bluecrew.data.models.User
import okhttp3.OkHttpClient

/**
 * Crash and bug reporting service; the app holds a no-op implementation (bugsee).
 */
interface Bugsee {
    fun start()
    fun init(app: Application)
    fun setUser(user: User)
    fun clearUser()
    fun logException(e: Throwable)
    fun configureClient(clientBuilder: OkHttpClient.Builder)
    fun showReportDialog()
    fun stop()
}
