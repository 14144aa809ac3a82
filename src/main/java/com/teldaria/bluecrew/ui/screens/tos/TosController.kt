/*
 * Shows the terms page in a WebView. onCreateView configures the WebView, enables JavaScript with
 * a bridge object named webkit, and loads BlueCrewApi.termsUrl. A WebViewClient drives the
 * swipe-refresh spinner from page start to page finish. The presenter only holds a reference back
 * to this view.
 */
package com.teldaria.bluecrew.ui.screens.tos

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.ui.base.BaseController
import com.teldaria.bluecrew.ui.base.extensions.configureWebView
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.screens.account.AccountController

class TosController(
    bundle: Bundle? = null
) : BaseController(), TosContract.TosView {

    //region HELPERS/PRESENTERS

    private val presenter: TosPresenter = TosPresenter(this)

    //endregion

    //region LIFECYCLE

    override val layoutRes = R.layout.controller_tos

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = super.onCreateView(inflater, container)
        navigationBarColor = view.getColorCompat(R.color.primary_600)

        with(view.findViewById<WebView>(R.id.webView)) {
            configureWebView()
        }

        // Set after configureWebView, so this value wins over anything that extension sets for
        // JavaScript.
        with(view.findViewById<WebView>(R.id.webView).settings) {
            javaScriptEnabled = true
        }

        view.findViewById<WebView>(R.id.webView).addJavascriptInterface(AccountController.WebKit(), "webkit")

        // Assigned after configureWebView, so it replaces any client set there; the spinner is on
        // only between page start and page finish.
        view.findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
                view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
            }

            override fun onPageFinished(webView: WebView?, url: String?) {
                view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
            }
        }

        // Loading starts only after the client is set, so the first page start already shows the
        // spinner.
        view.findViewById<WebView>(R.id.webView).loadUrl(BlueCrewApi.termsUrl)

        return view
    }

    //endregion

}
