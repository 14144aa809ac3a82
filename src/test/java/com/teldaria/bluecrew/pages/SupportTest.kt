/*
 * Drives the live-support screen of a started MainActivity under Robolectric and checks where each
 * of its rows leads. Pages.start opens the app, openSupport reaches the support controller through
 * the drawer, and row finds the attached row whose tag is the wanted SupportType so the test can
 * click it. The category rows are checked through the supportCategory custom attribute and the
 * composer message that Intercom reports. Other rows are checked through the messenger display
 * count, the browser intent started, or the controller on top. The payroll form test watches the
 * Send button's visibility and enabled state as the spinner and inputs change, then reads the
 * message it composes. The bug-report test goes through the navigation menu and a dialog.
 */
package com.teldaria.bluecrew.pages

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.teldaria.bluecrew.AppHarness.idleUntil
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.SupportType
import com.teldaria.bluecrew.ui.MainActivity
import com.teldaria.bluecrew.ui.base.widgets.TextInput
import com.teldaria.bluecrew.ui.screens.support.SupportController
import com.teldaria.bluecrew.ui.screens.support.SupportPayrollController
import io.intercom.android.sdk.Intercom
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Live support with each category, the payroll form, report a bug. */
@RunWith(RobolectricTestRunner::class)
class SupportTest {

    /**
     * Scrolls to the type's ordinal so the row gets bound, waits until an attached child carries
     * that type as its tag, then returns it. This relies on list positions following SupportType's
     * ordinal order. The result of idleUntil is ignored, so if the row never appears, first throws
     * NoSuchElementException.
     */
    private fun row(support: SupportController, type: SupportType): View {
        val list = support.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        list.scrollToPosition(type.ordinal)
        idleUntil { (0 until list.childCount).any { list.getChildAt(it).tag == type } }
        return (0 until list.childCount).map { list.getChildAt(it) }.first { it.tag == type }
    }

    /**
     * The as-cast throws if custom_attributes is missing or is not a map, so each test that calls
     * this expects a category to have been set.
     */
    private fun category() = (Intercom.client().userAttributes["custom_attributes"] as Map<*, *>)["supportCategory"]

    private fun openSupport(activity: MainActivity) = Pages.drawer<SupportController>(activity, R.id.nav_live_support)

    @Test
    fun eachCategoryReachesItsSupportChannel() {
        val activity = Pages.start()
        val support = openSupport(activity)
        // Each click is checked at once: the category recorded must be that type's own category,
        // and the composer text must be empty, not prefilled.
        for (type in listOf(SupportType.JOB_HELP, SupportType.HIRING_PROCESS, SupportType.INJURIES, SupportType.TIME_OFF)) {
            row(support, type).performClick()
            assertEquals(type.category, category())
            assertEquals("", Intercom.client().composerMessage)
        }
        // Counted before the click so the check is relative: the past-conversations row must add
        // exactly one display, whatever came before.
        val shown = Intercom.client().messengerDisplays
        row(support, SupportType.PAST_CONVERSATIONS).performClick()
        assertEquals(shown + 1, Intercom.client().messengerDisplays)

        row(support, SupportType.RULES_FAQS).performClick()
        // Robolectric's shadow removes and returns the next recorded started intent, here the
        // browser view intent from the rules row.
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("http://help.example/", browser.dataString)

        row(support, SupportType.PAYROLL).performClick()
        // This row navigates rather than messaging, so the wait is for the payroll form to reach
        // the top of the stack.
        assertTrue(idleUntil { Pages.top(activity) is SupportPayrollController })
    }

    @Test
    fun payrollFormSendsOnlyWhenFilledAndOpensThePayrollComposer() {
        val activity = Pages.start()
        val support = openSupport(activity)
        row(support, SupportType.PAYROLL).performClick()
        assertTrue(idleUntil { Pages.top(activity) is SupportPayrollController })
        val form = Pages.top(activity)!!.view!!
        val send = form.findViewById<View>(R.id.bPayrollSend)
        // With no payroll type picked yet, Send is not shown at all.
        assertFalse(send.isShown)

        // Spinner position 3 is the type whose message later starts with OTHER MISSING PAYMENT and
        // which asks for an amount and a payment type.
        form.findViewById<Spinner>(R.id.spinPayrollType).setSelection(3)
        assertTrue(idleUntil { send.isShown })
        assertFalse(send.isEnabled)
        form.findViewById<TextInput>(R.id.inputPayrollMissingAmount).editText.setText("40")
        // An amount alone is not enough; both fields must hold text.
        assertFalse(send.isEnabled)
        form.findViewById<TextInput>(R.id.inputPayrollPaymentType).editText.setText("Bonus")
        assertTrue(send.isEnabled)
        // A whitespace-only payment type counts as empty and disables Send again.
        form.findViewById<TextInput>(R.id.inputPayrollPaymentType).editText.setText(" ")
        assertFalse(send.isEnabled)
        form.findViewById<TextInput>(R.id.inputPayrollPaymentType).editText.setText("Bonus")

        send.performClick()
        // The wait ends only once both have happened: the return to the support screen and a
        // composer message being set.
        assertTrue(idleUntil { Pages.top(activity) is SupportController && Intercom.client().composerMessage != null })
        assertEquals(SupportType.PAYROLL.category, category())
        val message = Intercom.client().composerMessage
        assertTrue(message, message.startsWith("I have an issue with OTHER MISSING PAYMENT."))
        // The dollar sign is escaped so Kotlin does not read $40 as a string template.
        assertTrue(message, message.contains("Missing Amount: \$40") && message.contains("Missing Payment Type: Bonus"))
    }

    @Test
    fun reportBugOpensTheComposerWithTheVersion() {
        val activity = Pages.start()
        // Report a bug is fired on the menu directly; it leads to a dialog, not to a controller.
        activity.findViewById<com.google.android.material.navigation.NavigationView>(R.id.navigationView).menu
            .performIdentifierAction(R.id.nav_report_bug, 0)
        assertTrue(idleUntil { Pages.texts(Pages.dialog()?.window?.decorView).contains("Report a bug") })
        Pages.dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { Intercom.client().composerMessage != null })
        // The positive button opens the composer with a bug-report line naming the app version.
        assertTrue(Intercom.client().composerMessage.startsWith("Bug report for Android v6.0.1"))
    }
}
