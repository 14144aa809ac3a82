/*
 * Shows the payroll screen as a web page inside a worker screen. onCreateView inflates the layout,
 * sets up the WebView and loads the pay URL for the current user. A small WebViewClient turns the
 * swipe-refresh indicator on and off as pages start and finish. The presenter holds this
 * controller as its view.
 */
package com.teldaria.bluecrew.ui.screens.payroll

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.ui.base.WorkerController
import com.teldaria.bluecrew.ui.base.extensions.configureWebView
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.screens.account.AccountController
import kotlinx.android.synthetic.main.controller_payroll.view.*

class PayrollController @JvmOverloads constructor(bundle: Bundle? = null) : WorkerController(bundle), PayrollContract.View {
  override val layoutRes = R.layout.controller_payroll
  override val tabIndex = R.id.nav_payroll
  private val presenter = PayrollPresenter(this)

  // Puts the drawer flag into the args bundle under "BUNDLE_SHOW_DRAWER", so the superclass
  // receives it through the normal bundle constructor.
  constructor(showDrawer: Boolean) : this(bundleOf("BUNDLE_SHOW_DRAWER" to showDrawer))

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
    val view = super.onCreateView(inflater, container)
    navigationBarColor = view.getColorCompat(R.color.primary_600)

    // The JavaScript interface and the client are attached before loadUrl. This lets the first
    // page see the "webkit" object, and lets its onPageStarted show the indicator.
    view.webView.configureWebView()
    view.webView.addJavascriptInterface(AccountController.WebKit(), "webkit")
    view.webView.webViewClient = LoadingWebViewClient(view)
    // The URL is built from the signed-in user, so the page depends on user being set before the
    // view is created.
    view.webView.loadUrl(BlueCrewApi.getPayUrl(user))
    return view
  }

  // Shows the refresh indicator while a page is loading.
  private class LoadingWebViewClient(private val view: View) : WebViewClient() {
    override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
      view.swipeRefresh.isRefreshing = true
    }

    override fun onPageFinished(webView: WebView?, url: String?) {
      view.swipeRefresh.isRefreshing = false
    }
  }
}
