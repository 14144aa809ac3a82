/*
 * Shows the help pages in a WebView and ties the swipe-refresh spinner to page loading.
 * onCreateView inflates the layout through the base class and colors the navigation bar. It then
 * configures the WebView and exposes an AccountController.WebKit object to page scripts as
 * "webkit". Last it loads BlueCrewApi.helpUrl; the client is set before loadUrl so that the first
 * load also drives the spinner.
 */
package com.teldaria.bluecrew.ui.screens.rulesfaqs

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.ui.base.WorkerController
import com.teldaria.bluecrew.ui.base.extensions.configureWebView
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.screens.account.AccountController

class RulesFaqsController : WorkerController, RulesFaqsContract.RulesFaqsContractView {

    /**
     * Wraps the drawer flag into the arguments bundle under BUNDLE_SHOW_DRAWER.
     */
    constructor(showDrawer: Boolean) : this(bundleOf("BUNDLE_SHOW_DRAWER" to showDrawer))
    /**
     * With no arguments, null is passed on to WorkerController.
     */
    constructor(args : Bundle? = null) : super(args)

    override val layoutRes = R.layout.controller_rules_faqs
    override val tabIndex = R.id.nav_rules_faqs
    private val presenter = RulesFaqsPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = super.onCreateView(inflater, container)
        navigationBarColor = view.getColorCompat(R.color.primary_600)
        view.findViewById<WebView>(ViewIds.id.webView).configureWebView()
        view.findViewById<WebView>(ViewIds.id.webView).addJavascriptInterface(AccountController.WebKit(), "webkit")
        view.findViewById<WebView>(ViewIds.id.webView).webViewClient = object : WebViewClient() {
            // The spinner is on from each page start until that page finishes, including links
            // followed inside the WebView.
            override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
                view.findViewById<SwipeRefreshLayout>(ViewIds.id.swipeRefresh).isRefreshing = true
            }
            override fun onPageFinished(webView: WebView?, url: String?) {
                view.findViewById<SwipeRefreshLayout>(ViewIds.id.swipeRefresh).isRefreshing = false
            }
        }
        view.findViewById<WebView>(ViewIds.id.webView).loadUrl(BlueCrewApi.helpUrl)
        return view
    }

}
