/*
 * Base class for manager-only screens. It checks the signed-in user on every read and logs out
 * anyone who is not a manager. It also builds the manager navigation drawer and sends drawer taps
 * to screens, web pages and referral flows. setupDrawer inflates the manager menu once, registers
 * this controller as the item listener and marks the current tab; it leaves the drawer untouched
 * when mainActivity or the navigation view is missing. The open* methods share one routing
 * pattern: they do nothing when the target screen is already the current one, and otherwise change
 * the router backstack.
 */
package com.teldaria.bluecrew.ui.base

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import androidx.core.os.bundleOf
import androidx.drawerlayout.widget.DrawerLayout
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.data.enums.AccountStatus
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.enums.FirebaseParam
import com.teldaria.bluecrew.data.models.Day
import com.teldaria.bluecrew.data.models.User
import com.teldaria.bluecrew.domain.SessionManager
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.putPrefs
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.exceptions.BranchException
import com.teldaria.bluecrew.ui.base.feedback.Alert
import com.teldaria.bluecrew.ui.screens.login.LoginController
import com.teldaria.bluecrew.ui.screens.login2.Login2Controller
import com.teldaria.bluecrew.ui.screens.mgrcrew.MgrCrewController
import com.teldaria.bluecrew.ui.screens.mgrcrew.MgrCrewItem
import com.teldaria.bluecrew.ui.screens.mgrcrew.edit.MgrCrewEditController
import com.teldaria.bluecrew.ui.screens.mgrschedule.MgrScheduleController
import com.teldaria.bluecrew.ui.screens.mgrterminal.MgrTerminalController
import com.teldaria.bluecrew.ui.screens.mgrworkforce.MgrWorkforceController
import com.teldaria.bluecrew.ui.screens.schedule.ScheduleController
import com.teldaria.bluecrew.ui.screens.signup.SignupController
import com.crashlytics.android.Crashlytics
import com.google.android.material.navigation.NavigationView

/**
 * Subclasses are the manager screens. Because this class is also the drawer's item listener,
 * drawer taps go to whichever subclass last ran setupDrawer.
 */
abstract class MgrController(bundle: Bundle? = null) : UserController(bundle),
        BaseViewState,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Every read checks the session. A missing user or a non-manager triggers logout, yet the
     * getter still returns a value, falling back to an empty User() so callers never get null.
     * Reading user several times in one method may therefore call logout more than once.
     */
    override val user: User get() {
        val user = SessionManager.currentUser
        if (user == null || !user.isManager) logout()
        return user ?: User()
    }

    override fun setupDrawer(view: View) {
        super.setupDrawer(view)

        mainActivity?.let { mainActivity ->
            (mainActivity.findViewById<View>(ViewIds.Id.navigationView) as NavigationView?)?.let { navigationView ->
                if (navigationView.menu.size() == 0) {
                    // Inflating only into an empty menu stops repeated setupDrawer calls from
                    // adding the manager items twice.
                    navigationView.inflateMenu(R.menu.drawer_mgr)
                }

                // Crew chat is shown only for ELIGIBLE accounts. The check runs on each setup, so
                // a status change shows up the next time the drawer is set up.
                navigationView.menu.findItem(R.id.nav_crewchat)?.let { crewchatItem ->
                    crewchatItem.isVisible = user.status == AccountStatus.ELIGIBLE
                }

                // This replaces any earlier listener. tabIndex is passed to setCheckedItem as a
                // menu item id, so subclasses must supply a matching R.id value.
                navigationView.setNavigationItemSelectedListener(this)
                navigationView.setCheckedItem(tabIndex)

                // Tapping the drawer header closes the drawer, logs the click and then calls
                // navCrop.
                navigationView.getHeaderView(0).setOnClickListener {
                    mainActivity?.let { mainActivity ->
                        (mainActivity.findViewById<View>(ViewIds.Id.drawerLayout) as DrawerLayout?)?.let { drawerLayout ->
                            drawerLayout.closeDrawers()
                        }
                    }
                    logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "DRAWER_UPDATE_PIC")
                    navCrop()
                }
            }
        }

        // A non-manager is logged out here even when no navigation view was found and the block
        // above was skipped.
        if (!user.isManager) logout()
    }

    /**
     * Runs on each user update passed down from the parent class, so a user who loses manager
     * rights is logged out at once rather than at the next read of user.
     */
    override fun onUserChanged(user: User) {
        super.onUserChanged(user)

        if (user != null && !user.isManager) logout()
    }

    /**
     * Always returns true, which lets NavigationView show the item as selected, even when nothing
     * navigates, for example an ineligible referral tap.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Close the drawer shortly after the selection
        Handler(Looper.getMainLooper()).postDelayed({
            // The close runs 125 ms later on the main thread, when this controller may already be
            // detached. Any exception is caught and sent to Crashlytics only when
            // reportNonNetworkError returns true.
            try {
                mainActivity?.let { mainActivity ->
                    (mainActivity.findViewById<View>(ViewIds.Id.drawerLayout) as DrawerLayout?)?.let { drawerLayout ->
                        drawerLayout.closeDrawers()
                    }
                }
            } catch (e: Exception) {
                if (e.reportNonNetworkError()) Crashlytics.logException(e.fillInStackTrace())
            }
        }, 125)

        // Tapping the item for the current screen only closes the drawer: no click is tracked and
        // no navigation happens.
        if (item.isChecked) return true

        trackDrawerClick(item.itemId)

        when (item.itemId) {
            R.id.nav_crewchat -> navCrewChat()
            R.id.nav_live_support -> showSupportScreen()

            R.id.nav_log_out -> logout()

            R.id.nav_mgr_crew -> openMgrCrew()

            R.id.nav_mgr_schedule -> navSchedule()

            // Terminal mode needs confirmation. The positive action stores SAVED_TERMINAL = true
            // in prefs before opening the terminal screen, so the flag is saved first. The
            // negative action is added with no handler of its own.
            R.id.nav_mgr_terminal -> showSheet(
                    Alert(R.string.alert_terminal_mode, R.string.alert_terminal_mode_title) {
                        setPositiveAction(R.string.btn_enable) {
                            prefs.putPrefs(
                                    "SAVED_TERMINAL" to true
                            )
                            openMgrTerminal()
                        }

                        setNegativeAction()
                    }
            )

            R.id.nav_privacy -> openUrl("https://staffing.example/privacy.pdf")

            R.id.nav_refer_mgr -> {
                // Referrals need an ELIGIBLE account. Any other status only sees the
                // awaiting-approval alert, and no link is built.
                if (user.status != AccountStatus.ELIGIBLE) {
                    showSheet(Alert(R.string.alert_referrals_awaiting_approval))
                } else {
                    // Builds a referral link through branchUrl carrying the referral code, the
                    // literal signups value Client and the company name. On success the link goes
                    // to sendReferralMessage, and a false result shows the no-share alert.
                    branchUrl(data = mapOf("referrerCode" to user.referralCode,
                            "signups" to "Client",
                            "company" to user.companyName),
                            onSuccess = {
                                if (!sendReferralMessage(it)) {
                                    showSheet(Alert(R.string.alert_profile_fail_no_share))
                                }
                            },
                            onError = {
                                BranchException(it).also { e ->
                                    e.fillInStackTrace()
                                    // Errors are wrapped in BranchException and logged before the
                                    // user sees the generic referral failure; the Throwable passed
                                    // to showError keeps only the message.
                                    Crashlytics.logException(e)
                                }
                                showError(R.string.alert_profile_referral_fail, error = Throwable(it.message))
                            })
                }
            }

            R.id.nav_refer_worker -> {
                if (user.status != AccountStatus.ELIGIBLE) {
                    showSheet(Alert(R.string.alert_referrals_awaiting_approval))
                } else {
                    // Worker referrals follow the same flow as manager referrals but send only the
                    // referral code.
                    branchUrl(data = mapOf("referrerCode" to user.referralCode),
                            onSuccess = {
                                if (!sendReferralMessage(it)) {
                                    showSheet(Alert(R.string.alert_profile_fail_no_share))
                                }
                            },
                            onError = {
                                BranchException(it).also { e ->
                                    e.fillInStackTrace()
                                    Crashlytics.logException(e)
                                }
                                showError(R.string.alert_profile_referral_fail, error = Throwable(it.message))
                            })
                }
            }

            R.id.nav_report_bug -> reportBug()
            R.id.nav_rules_faqs -> openUrl("http://help.staffing.example/")
        }

        return true
    }

    /**
     * Does nothing when called from an MgrCrewController itself, which keeps a second copy of that
     * screen off the stack.
     */
    open fun openMgrCrew() {
        if (MgrCrewController::class.java == this::class.java) return

        // The when tests MgrCrewController's class against the listed login, signup and schedule
        // classes. In that branch, an MgrCrewController already on top of the backstack leads to
        // popToRoot; otherwise it becomes the new root and the history is cleared. Every other
        // case pushes a new instance on top.
        when (MgrCrewController::class.java) {
            Login2Controller::class.java,
            LoginController::class.java,
            SignupController::class.java,
            ScheduleController::class.java, MgrScheduleController::class.java -> {
                router.apply {
                    when (backstack.lastOrNull()?.controller()) {
                        is MgrCrewController -> popToRoot()
                        else -> setRoot(buildRouterTransaction(MgrCrewController(true)))
                    }
                }
            }
            else -> router.pushController(buildRouterTransaction(MgrCrewController(true)))
        }
    }

    /**
     * Uses the same routing as openMgrCrew. crew may be null and is passed unchanged to the edit
     * screen.
     */
    open fun openMgrCrewEdit(crew: MgrCrewItem?) {
        if (MgrCrewEditController::class.java == this::class.java) return

        when (MgrCrewEditController::class.java) {
            Login2Controller::class.java,
            LoginController::class.java,
            SignupController::class.java,
            ScheduleController::class.java, MgrScheduleController::class.java -> {
                router.apply {
                    when (backstack.lastOrNull()?.controller()) {
                        is MgrCrewEditController -> popToRoot()
                        else -> setRoot(buildRouterTransaction(MgrCrewEditController(crew)))
                    }
                }
            }
            else -> router.pushController(buildRouterTransaction(MgrCrewEditController(crew)))
        }
    }

    /**
     * Uses the same routing pattern; the terminal screen always starts from an empty Bundle.
     */
    open fun openMgrTerminal() {
        if (MgrTerminalController::class.java == this::class.java) return

        when (MgrTerminalController::class.java) {
            Login2Controller::class.java,
            LoginController::class.java,
            SignupController::class.java,
            ScheduleController::class.java, MgrScheduleController::class.java -> {
                router.apply {
                    when (backstack.lastOrNull()?.controller()) {
                        is MgrTerminalController -> popToRoot()
                        else -> setRoot(buildRouterTransaction(MgrTerminalController(bundleOf())))
                    }
                }
            }
            else -> router.pushController(buildRouterTransaction(MgrTerminalController(bundleOf())))
        }
    }

    /**
     * Uses the same routing pattern and hands the chosen Day to the workforce screen. When a
     * workforce screen calls this, it stays unchanged even if day differs from the one it shows.
     */
    open fun openMgrWorkforce(day: Day) {
        if (MgrWorkforceController::class.java == this::class.java) return

        when (MgrWorkforceController::class.java) {
            Login2Controller::class.java,
            LoginController::class.java,
            SignupController::class.java,
            ScheduleController::class.java, MgrScheduleController::class.java -> {
                router.apply {
                    when (backstack.lastOrNull()?.controller()) {
                        is MgrWorkforceController -> popToRoot()
                        else -> setRoot(buildRouterTransaction(MgrWorkforceController(day)))
                    }
                }
            }
            else -> router.pushController(buildRouterTransaction(MgrWorkforceController(day)))
        }
    }
}
