/*
 * Opens Learn more from the drawer through Pages.drawer and checks that the onboarding pager has
 * four pages and the welcome text. It then moves the pager to its last page, index 3, and waits
 * for the circle indicator to follow. Finally it taps Get started and waits until the schedule is
 * the top controller again.
 */
package com.teldaria.bluecrew.pages

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.teldaria.bluecrew.AppHarness.idleUntil
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.base.widgets.CircleIndicator
import com.teldaria.bluecrew.ui.screens.onboard.OnboardController
import com.teldaria.bluecrew.ui.screens.schedule.ScheduleController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Learn more (from the drawer); swipe the pages, then Get started returns to the schedule. */
@RunWith(RobolectricTestRunner::class)
class OnboardTest {
    @Test
    fun learnMoreShowsItsPagesAndGetStartedGoesBack() {
        val activity = Pages.start()
        val onboard = Pages.drawer<OnboardController>(activity, R.id.nav_learn_more)
        val view = onboard.view!!
        val pager = view.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(4, pager.adapter!!.count)
        assertTrue(Pages.texts(view).contains("Welcome to BlueCrew"))
        pager.currentItem = 3
        // The indicator follows the pager only after the main looper runs, so the test idles until
        // it reaches 3. The result is not checked here; the next assertion fails if the wait timed
        // out.
        idleUntil { view.findViewById<CircleIndicator>(R.id.circleIndicator).position == 3 }
        assertEquals(3, view.findViewById<CircleIndicator>(R.id.circleIndicator).position)
        view.findViewById<View>(R.id.bGetStarted).performClick()
        assertTrue(idleUntil { Pages.top(activity) is ScheduleController })
    }
}
