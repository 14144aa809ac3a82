/*
 * Shows the account profile page in a WebView and reacts to that page's console output.
 * onCreateView sets up the WebView, adds a JavaScript bridge, ties the swipe-refresh spinner to
 * page loading, and then loads the profile URL for the current user. Console messages containing
 * "referFriend" or "uploadPicture" call shareReferral or navCrop instead of the default handling.
 */
package com.teldaria.bluecrew.ui.screens.account

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.Keep
import androidx.core.os.bundleOf
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.ui.base.WorkerController
import com.teldaria.bluecrew.ui.base.extensions.configureWebView
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat

class AccountController @JvmOverloads constructor(
  bundle: Bundle? = null
) : WorkerController(bundle), AccountContract.AccountViewContract {

  /**
   * Stores the flag under "BUNDLE_SHOW_DRAWER" in the bundle given to WorkerController.
   */
  constructor(showDrawer: Boolean) : this(bundleOf("BUNDLE_SHOW_DRAWER" to showDrawer))

  override val layoutRes: Int
    get() = R.layout.controller_account

  override val tabIndex: Int
    get() = R.id.nav_account

  /**
   * Built with the controller, before any view exists, with this controller as its view.
   */
  private val presenter: AccountPresenter = AccountPresenter(this)
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {

    val view = super.onCreateView(inflater, container)
    navigationBarColor = view.getColorCompat(R.color.primary_600)

    view.findViewById<WebView>(ViewIds.id.webView).configureWebView()
    // Page scripts see this object as window.webkit; only @JavascriptInterface methods are
    // callable, and @Keep keeps shrinking from removing them.
    view.findViewById<WebView>(ViewIds.id.webView).addJavascriptInterface(WebKit(), "webkit")
    view.findViewById<WebView>(ViewIds.id.webView).webViewClient = RefreshingWebViewClient(view)
    view.findViewById<WebView>(ViewIds.id.webView).webChromeClient = object : WebChromeClient() {
      override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        // A null message becomes "", which matches neither keyword.
        val message = consoleMessage?.message() ?: ""
        // Returning true marks the message as handled.
        return when {
          message.contains("referFriend") -> {
            shareReferral()
            true
          }
          message.contains("uploadPicture") -> {
            navCrop(user.authToken)
            true
          }
          else -> super.onConsoleMessage(consoleMessage)
        }
      }
    }
    // Loaded last so the first onPageStarted already reaches RefreshingWebViewClient.
    view.findViewById<WebView>(ViewIds.id.webView).loadUrl(BlueCrewApi.getProfileUrl(user))
    return view
  }

  override fun setupDrawer(view: View) {
    super.setupDrawer(view)
  }

  /**
   * Looks up the spinner in root on every callback: spinning when a page starts, stopped when it
   * finishes.
   */
  class RefreshingWebViewClient(private val root: View): WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
      root.findViewById<SwipeRefreshLayout>(ViewIds.id.swipeRefresh).isRefreshing = true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
      root.findViewById<SwipeRefreshLayout>(ViewIds.id.swipeRefresh).isRefreshing = false
    }
  }

  class WebKit {
    @JavascriptInterface
    @Keep
    fun postMessage() {

    }

  }
}
