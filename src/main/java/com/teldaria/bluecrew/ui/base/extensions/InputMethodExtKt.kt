/*
 * Before API 23 with a non-null binder, calls InputMethodManager's declared windowDismissed method
 * by reflection; otherwise it does nothing. Reflection errors are swallowed and reported only when
 * reportNonNetworkError returns true.
 */
package com.teldaria.bluecrew.ui.base.extensions

import android.os.Build
import android.os.IBinder
import android.view.inputmethod.InputMethodManager
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.crashlytics.android.Crashlytics

fun InputMethodManager.dismissWindowCompat(binder: IBinder?) {
  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && binder != null) {
    try {
      InputMethodManager::class.java.getDeclaredMethod("windowDismissed", IBinder::class.java).apply {
        isAccessible = true
        invoke(this@dismissWindowCompat, binder)
      }
    } catch (error: Exception) {
      if (error.reportNonNetworkError()) Crashlytics.logException(error.fillInStackTrace())
    }
  }
}
