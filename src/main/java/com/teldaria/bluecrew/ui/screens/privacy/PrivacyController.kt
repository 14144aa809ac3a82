/*
 * Shows the privacy page in a web view inside a worker screen, with the privacy tab selected. When
 * its view is created, it colors the navigation bar and configures the web view. It then exposes a
 * script bridge, installs a client that drives the pull-to-refresh spinner, and loads the privacy
 * address. The spinner turns on whenever a page starts and off when it finishes, so navigation
 * inside the page shows it too.
 */
package com.teldaria.bluecrew.ui.screens.privacy

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.ui.base.WorkerController
import com.teldaria.bluecrew.ui.base.extensions.configureWebView
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.screens.account.AccountController

class PrivacyController(bundle: Bundle? = null) :
    WorkerController(bundle), PrivacyContract.PrivacyView {

    private val layoutId = R.layout.controller_privacy
    private val navId = R.id.nav_privacy
    /**
     * The presenter is built with this controller, which it hands back as its screen view.
     */
    private val presenter = PrivacyPresenterImpl(this)

    constructor(showDrawer: Boolean) : this(
        Bundle().apply {
            // The flag is stored in the bundle that the primary constructor passes on to
            // WorkerController.
            putBoolean("BUNDLE_SHOW_DRAWER", showDrawer)
        }
    )

    override val layoutRes get() = layoutId
    override val tabIndex get() = navId

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val v = super.onCreateView(inflater, container)
        navigationBarColor = v.getColorCompat(R.color.primary_600)

        // Configuration runs before the bridge, the client and the URL are set, so the first load
        // already uses it.
        v.findViewById<WebView>(ViewIds.id.webView).configureWebView()
        // Page scripts can reach an AccountController.WebKit object under the name webkit.
        v.findViewById<WebView>(ViewIds.id.webView).addJavascriptInterface(AccountController.WebKit(), "webkit")
        v.findViewById<WebView>(ViewIds.id.webView).webViewClient = RefreshingWebViewClient(v)
        v.findViewById<WebView>(ViewIds.id.webView).loadUrl(BlueCrewApi.privacyUrl)

        return v
    }

    private class RefreshingWebViewClient(private val rootView: View) : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            rootView.findViewById<SwipeRefreshLayout>(ViewIds.id.swipeRefresh).isRefreshing = true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            rootView.findViewById<SwipeRefreshLayout>(ViewIds.id.swipeRefresh).isRefreshing = false
        }
    }
}
