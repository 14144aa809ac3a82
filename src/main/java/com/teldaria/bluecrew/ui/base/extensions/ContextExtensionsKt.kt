/*
 * Context shortcuts for system services, resource colours, the app's label, the soft keyboard and
 * loading a URL in a hidden WebView. Each property looks up its service or value again on every
 * access instead of caching it. The non-null casts throw if a service lookup returns null.
 */
package com.teldaria.bluecrew.ui.base.extensions

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.location.LocationManager
import android.media.AudioManager
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

val Context.layoutInflater: LayoutInflater get() = LayoutInflater.from(this)

val Context.audioManager: AudioManager get() = getSystemService(Context.AUDIO_SERVICE) as AudioManager

val Context.locationManager: LocationManager
    get() = getSystemService(Context.LOCATION_SERVICE) as LocationManager

val Context.notificationManager: NotificationManager
    get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

val Context.inputMethodManager: InputMethodManager
    get() = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

/**
 * The label is resolved through the package manager, so it reflects the current locale's string
 * when the label is a resource.
 */
val Context.appName: String get() = applicationInfo.loadLabel(packageManager).toString()

fun Context.getColor(@ColorRes color: Int): Int {
    return ContextCompat.getColor(this, color)
}

/**
 * The WebView is hidden and configured before loadUrl so the settings apply to this load. It is
 * not added to any view hierarchy here.
 */
fun Context.loadUrlInHiddenWebView(url: String) {
    val webView = WebView(this)
    webView.visibility = View.GONE
    webView.configureWebView()
    webView.loadUrl(url)
}

fun Context.hideKeyboard() {
    val manager = inputMethodManager
    // The token comes from the focused view when this is an Activity with focus. Otherwise a new
    // unattached View is used, whose token is null, so there is no window to hide the keyboard
    // from.
    val token = ((this as? Activity)?.currentFocus ?: View(this)).windowToken
    manager.hideSoftInputFromWindow(token, 0)
}

fun Context.showKeyboard(view: View?) {
    // SHOW_IMPLICIT marks the request as not explicitly made by the user.
    inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}
