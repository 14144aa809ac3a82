/*
 * Forwards a failure to Crashlytics only when its reportNonNetworkError check returns true, and
 * does nothing for any other throwable.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.crashlytics.android.Crashlytics
import io.reactivex.functions.Consumer

object SyncFailureReporter : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        if (e.reportNonNetworkError()) {
            Crashlytics.logException(e.fillInStackTrace())
        }
    }
}
