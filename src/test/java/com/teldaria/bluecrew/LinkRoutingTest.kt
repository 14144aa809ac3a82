/*
 * Drives the app through link-opened entry points against the test server, judging each outcome by
 * the controller left on top of the back stack. First, a referral link opens on a fresh install.
 * The test fills and submits the first sign-up page and checks that the server's stored user
 * carries the link's code. Then it logs out and logs in as a worker, and waits for the worker's
 * pipeline POST to reach the server. Only after that does it open a job link and then a pipeline
 * link. The top helper reads the back stack of the activity AppHarness opened last.
 */
package com.teldaria.bluecrew

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.textfield.TextInputLayout
import com.teldaria.bluecrew.AppHarness.link
import com.teldaria.bluecrew.AppHarness.open
import com.teldaria.bluecrew.AppHarness.server
import com.teldaria.bluecrew.ui.screens.pipeline.PipelineController
import com.teldaria.bluecrew.ui.screens.recommended.RecommendedController
import com.teldaria.bluecrew.ui.screens.signup.SignupController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Branch links: the app opened by a link goes where the link's data says. */
@RunWith(RobolectricTestRunner::class)
class LinkRoutingTest {
    /**
     * Throws a NullPointerException if AppHarness has not opened an activity yet. An empty back
     * stack gives null instead, so the casts below fail only the wait, not the test run.
     */
    private fun top() = AppHarness.opened!!.get().router.backstack.lastOrNull()?.controller()

    @Test
    fun aLinkOpensSignUpWithItsCodeTheJobItNamesOrTheOpenings() {
        AppHarness.pointAtServer()

        // a referral link on a fresh install: sign-up, the code kept for the new account
        open(link("referrerCode" to "LEE3"))
        // This is a lambda, so every call looks the page up again. That lets it keep working while
        // the sign-up controller and its pager are still being built. It returns null until the
        // pager holds a child tagged with the Int 0.
        val page = { (top() as? SignupController)?.view?.findViewById<ViewPager>(R.id.viewPager)?.findViewWithTag<View>(0) }
        // The form is filled only after the first-name field exists; setText on a page that is not
        // there yet would throw.
        assertTrue(AppHarness.idleUntil { page()?.findViewById<View>(R.id.inputFirstName) != null })
        listOf(R.id.inputFirstName to "Rita", R.id.inputLastName to "Referred", R.id.inputEmail to "rita@example.com", R.id.inputPassword to "secret99")
            .forEach { (id, text) -> page()!!.findViewById<TextInputLayout>(id).editText!!.setText(text) }
        page()!!.findViewById<View>(R.id.bContinue).performClick()
        // Sign-up is asynchronous, so the test polls the server for the new user before reading
        // its fields.
        assertTrue(AppHarness.idleUntil { server.user("rita@example.com") != null })
        assertEquals("LEE3", server.user("rita@example.com")["referrerCode"].asString)

        // a worker with the app's data: a job's link opens that job, a pipeline's link the openings
        AppHarness.logOut()
        AppHarness.logIn("lee@example.com", "pass1234")
        // The links are opened only once the server has logged the pipeline POST. This ordering
        // sets up the case the comment above describes, where the app already has its data.
        assertTrue(AppHarness.idleUntil { server.requests().contains("POST user/wkr-3/pipeline") })
        open(link("jobId" to "job-3"))
        assertTrue(AppHarness.idleUntil { (top() as? RecommendedController)?.view?.isAttachedToWindow == true })
        // The job's title on screen shows that the link opened job-3 itself, not just some job
        // screen.
        assertTrue("Event Setup Crew" in AppHarness.screenTexts(top()!!.view!!))
        open(link("pipelineId" to "pl-1"))
        assertTrue(AppHarness.idleUntil { (top() as? PipelineController)?.view?.isAttachedToWindow == true })
    }
}
