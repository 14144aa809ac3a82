/*
 * Checks the WebView pages reached from the drawer. Each controller loads its page address, and
 * the server-hosted ones append the signed-in user's auth token. The account page's JavaScript
 * calls reach the app as console messages. pageCall feeds such a message straight to the WebView's
 * chrome client. A true result from onConsoleMessage means the client handled the call. The
 * account test then follows referFriend to the shared link, and uploadPicture through the photo
 * dialog to the crop screen.
 */
package com.teldaria.bluecrew.pages

import android.content.DialogInterface
import android.webkit.ConsoleMessage
import android.webkit.WebView
import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.AppHarness.idleUntil
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.domain.SessionManager
import com.teldaria.bluecrew.ui.screens.account.AccountController
import com.teldaria.bluecrew.ui.screens.crop.CropController
import com.teldaria.bluecrew.ui.screens.payroll.PayrollController
import com.teldaria.bluecrew.ui.screens.privacy.PrivacyController
import com.teldaria.bluecrew.ui.screens.rulesfaqs.RulesFaqsController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The account page (with refer a friend and the photo from the page), payroll page, privacy and rules pages. */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest {

    /**
     * The controller's view must already exist, or !! throws; every page controller is expected to
     * hold its WebView under R.id.webView.
     */
    private fun webView(controller: com.bluelinelabs.conductor.Controller) = controller.view!!.findViewById<WebView>(R.id.webView)

    /**
     * The message text is the call name; the source name and line number are fixed values.
     */
    private fun pageCall(web: WebView, call: String) =
        web.webChromeClient!!.onConsoleMessage(ConsoleMessage(call, "profile.html", 1, ConsoleMessage.MessageLevel.LOG))

    @Test
    fun accountPageOpensWithTheTokenAndItsCallsReachTheirJobs() {
        val activity = Pages.start()
        val token = SessionManager.currentUser!!.authToken
        val web = webView(Pages.drawer<AccountController>(activity, R.id.nav_account))
        // lastLoadedUrl is recorded by Robolectric's WebView shadow, so the load is checked
        // without fetching anything; the token goes in as a query parameter.
        assertEquals("${AppHarness.server.baseUrl()}profile.html?authToken=$token", shadowOf(web).lastLoadedUrl)
        // Checked as non-blank so the match above cannot pass with an empty token.
        assertTrue(token.isNotBlank())

        // "referFriend": the share chooser holds a Branch link made from the worker's referral code
        assertTrue(pageCall(web, "referFriend"))
        assertEquals(SessionManager.currentUser!!.referralCode, AppHarness.sharedLink(activity)["referrerCode"].asString)

        // "uploadPicture": the photo dialog, then the crop screen from the gallery
        assertTrue(pageCall(web, "uploadPicture"))
        assertTrue(idleUntil { Pages.texts(Pages.dialog()?.window?.decorView).contains("Profile photo") })
        Pages.dialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(idleUntil { Pages.top(activity) is CropController })
    }

    @Test
    fun payrollPrivacyAndRulesPagesOpenTheirAddresses() {
        val activity = Pages.start()
        val token = SessionManager.currentUser!!.authToken
        // The payroll page takes a hash route, with the token as a query inside the fragment; the
        // privacy and rules pages load fixed addresses without a token.
        assertEquals("${AppHarness.server.baseUrl()}app.html#!/pay/user/?authToken=$token",
            shadowOf(webView(Pages.drawer<PayrollController>(activity, R.id.nav_payroll))).lastLoadedUrl)
        assertEquals("https://jobsapp.example/privacy.pdf",
            shadowOf(webView(Pages.drawer<PrivacyController>(activity, R.id.nav_privacy))).lastLoadedUrl)
        assertEquals("http://help.jobsapp.example/",
            shadowOf(webView(Pages.drawer<RulesFaqsController>(activity, R.id.nav_rules_faqs))).lastLoadedUrl)
    }
}
