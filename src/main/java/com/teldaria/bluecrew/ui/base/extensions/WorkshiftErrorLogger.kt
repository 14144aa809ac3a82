/*
 * Error consumer for workshift updates that logs a Throwable to Crashlytics only when
 * reportNonNetworkError returns true.
 */
package com.teldaria.bluecrew.ui.base.extensions

import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.crashlytics.android.Crashlytics
import io.reactivex.functions.Consumer

internal object WorkshiftErrorLogger : Consumer<Throwable> {
  override fun accept(error: Throwable) {
    if (error.reportNonNetworkError()) Crashlytics.logException(error.fillInStackTrace())
  }
}
