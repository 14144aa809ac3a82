/*
 * A reusable RxJava error consumer that sends a throwable to Crashlytics only when
 * reportNonNetworkError returns true, and otherwise ignores it.
 */
package com.teldaria.bluecrew.ui.screens.login

import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.crashlytics.android.Crashlytics
import io.reactivex.functions.Consumer

object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        if (t.reportNonNetworkError())
            Crashlytics.logException(t.fillInStackTrace())
    }
}
