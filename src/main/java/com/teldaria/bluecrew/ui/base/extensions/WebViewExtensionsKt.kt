/*
 * Turns on JavaScript and DOM storage for a WebView and enables its app cache, stored in the
 * context's files directory.
 */
package com.teldaria.bluecrew.ui.base.extensions

import android.webkit.WebView

/** =========================================
 *            Web view configuration
 *  ========================================= */

fun WebView.configureWebView() {
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true

    // Caching
    context.apply {
        settings.setAppCachePath(filesDir.path)
        settings.setAppCacheEnabled(true)
    }
}
