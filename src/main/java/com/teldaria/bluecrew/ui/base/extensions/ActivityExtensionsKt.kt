/*
 * Activity helpers that read display facts, attach a Conductor router and build an alert observer.
 * hasSoftKeys runs the display's navigation-bar check once and stores the answer in prefs under a
 * fixed key, so later calls return the stored value. observeLiveData returns a lazy observer that
 * keeps at most one alert shown at a time.
 */
package com.teldaria.bluecrew.ui.base.extensions

import android.app.Activity
import android.graphics.Point
import android.os.Bundle
import android.util.Size
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.putPrefs
import com.teldaria.bluecrew.ui.base.feedback.AlertRequest
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction

fun Activity.getScreenSize() : Size {
    val size = Point()
    windowManager.defaultDisplay.run {
        getSize(size)
    }

    return Size(size.x, size.y)
}

// The result is computed once and then cached in the preferences
fun Activity.hasSoftKeys() : Boolean {
    // Once stored, the saved answer wins over a fresh check. The default true is never used
    // because contains was checked first.
    return if (prefs.contains("SAVED_HAS_SOFT_KEYS")) {
        prefs.getBoolean("SAVED_HAS_SOFT_KEYS", true)
    } else {
        windowManager.defaultDisplay.hasNavigationBar
                .also { prefs.putPrefs("SAVED_HAS_SOFT_KEYS" to it) }
    }
}

fun Activity.attachRouter(container : ViewGroup, savedInstanceState: Bundle?,
                          defaultController : () -> Controller) : Router {
    return Conductor.attachRouter(this, container, savedInstanceState).apply {
        // If the [Router] does not yet have a backstack, set the [defaultController]
        if (!hasRootController()) setRoot(RouterTransaction.with(defaultController()))
    }
}

// Utility to observe a LiveData on an activity
inline fun <T : AlertRequest> Activity.observeLiveData(crossinline liveData : () -> MutableLiveData<T>) : Lazy<Observer<T>> = lazy {
    // Held in the lazy closure, so every value this observer receives is compared against one
    // remembered alert.
    var activeAlert : T? = null
    Observer<T> { newAlert ->
        if (newAlert == activeAlert) return@Observer

        // The previous alert is dismissed before the new one is shown. A null value only dismisses
        // it.
        activeAlert?.dismiss()
        activeAlert = newAlert

        activeAlert?.also { alert ->
            alert.show(this) {
                // When the alert finishes, null is posted back, which makes this observer dismiss
                // and forget it.
                liveData().postValue(null)
            }
        }
    }
}
