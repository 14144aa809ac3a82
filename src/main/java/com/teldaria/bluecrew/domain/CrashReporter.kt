/*
 * Rx error consumer: a throwable goes to Crashlytics only when reportNonNetworkError returns true
 * for it, otherwise it is dropped.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.crashlytics.android.Crashlytics
import io.reactivex.functions.Consumer

internal object CrashReporter : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        if (throwable.reportNonNetworkError()) {
            Crashlytics.logException(throwable.fillInStackTrace())
        }
    }
}
