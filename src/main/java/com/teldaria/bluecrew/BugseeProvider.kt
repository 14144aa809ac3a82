/*
 * Supplies the Bugsee service as one lazily created object whose methods all return without
 * acting, so each call, including init, has no effect.
 */
package com.teldaria.bluecrew

import android.app.Application

import com.teldaria.bluecrew.data.models.User
import com.teldaria.bluecrew.domain.services.Bugsee

import okhttp3.OkHttpClient

// No-op implementation: every call is ignored
val bugsee: Bugsee by lazy {
    object : Bugsee {
        override fun start() {}

        override fun init(app: Application) {}

        override fun setUser(user: User) {}

        override fun clearUser() {}

        /**
         * Exceptions passed here are dropped, not recorded.
         */
        override fun logException(e: Throwable) {}

        override fun configureClient(clientBuilder: OkHttpClient.Builder) {}

        override fun showReportDialog() {}

        override fun stop() {}
    }
}
