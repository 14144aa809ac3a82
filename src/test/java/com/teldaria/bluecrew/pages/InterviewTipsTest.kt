/*
 * Signs in as ivy, waits for the interview sub-item on the schedule, taps it, and checks that the
 * onboarding controller opens with five pages and a Find interviews text.
 */
package com.teldaria.bluecrew.pages

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.screens.onboard.OnboardController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Interview tips: a worker in the interview stage opens them from the interview row of a day with a shift. */
@RunWith(RobolectricTestRunner::class)
class InterviewTipsTest {
    @Test
    fun theInterviewRowOpensTheTips() {
        val activity = Pages.start("ivy@example.com")
        // A lambda, so each call finds the view again; takeIf makes a view that exists but is
        // hidden count as absent.
        val row = { activity.findViewById<View>(R.id.bInterviewSubItem)?.takeIf { it.isShown } }
        Pages.await(activity) { row() != null }
        row()!!.performClick()
        Pages.await(activity) { Pages.top(activity) is OnboardController }
        val view = Pages.top(activity)!!.view!!
        assertEquals(5, view.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
        assertTrue(Pages.texts(view).contains("Find interviews"))
    }
}
