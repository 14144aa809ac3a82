/*
 * Sends a throwable to Crashlytics only when reportNonNetworkError returns true for it; in every
 * other case the error is dropped silently.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.crashlytics.android.Crashlytics
import io.reactivex.functions.Consumer

object SyncErrorReporter : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        if (e.reportNonNetworkError()) {
            Crashlytics.logException(e.fillInStackTrace())
        }
    }
}
