/*
 * Shared base for signed-in screens: it binds the current session user to the navigation drawer,
 * and it sends the user to login when no session exists. On attach it registers itself as the
 * single SessionManager listener, refreshes the drawer header, and re-enables location updates.
 * onUserChanged re-renders the header and the browse item title. Navigation helpers push the
 * confirm screen or open chat. For chat, the contact list is fetched, mapped and synced into the
 * local contact store before the conversation activity starts. Drawer clicks are reported as
 * analytics events.
 */
package com.teldaria.bluecrew.ui.base

import com.teldaria.bluecrew.ui.base.feedback.Alert as AlertEvent
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity
import com.applozic.mobicomkit.contact.AppContactService
import com.applozic.mobicommons.people.contact.Contact
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.data.enums.ConfirmType
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.enums.FirebaseParam
import com.teldaria.bluecrew.data.models.User
import com.teldaria.bluecrew.data.util.observeOnMainThread
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.SessionManager
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.models.Ping
import com.teldaria.bluecrew.domain.models.responses.ChatContactResponse
import com.teldaria.bluecrew.domain.services.LocationTracker
import com.teldaria.bluecrew.ui.base.feedback.Alert
import com.teldaria.bluecrew.ui.base.extensions.addTo
import com.teldaria.bluecrew.ui.base.extensions.loadImage
import com.teldaria.bluecrew.ui.base.extensions.refreshWhileSingle
import de.hdodenhof.circleimageview.CircleImageView
import com.teldaria.bluecrew.ui.screens.confirm.ConfirmController
import com.teldaria.bluecrew.ui.screens.login.LoginController
import com.teldaria.bluecrew.ui.screens.login2.Login2Controller
import com.teldaria.bluecrew.ui.screens.mgrschedule.MgrScheduleController
import com.teldaria.bluecrew.ui.screens.schedule.ScheduleController
import com.teldaria.bluecrew.ui.screens.signup.SignupController
import com.crashlytics.android.Crashlytics
import com.google.android.material.navigation.NavigationView
import io.intercom.android.sdk.Intercom
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.Date

abstract class UserController : BaseController, SessionManager.UserChangeListener, WorkerScreenContract.WorkerScreenView {

    /**
     * Every read with no session user calls showLogin and returns a fresh empty User, so callers
     * never get null. Repeated reads while logged out trigger showLogin each time.
     */
    override val user: User
        get() = SessionManager.currentUser ?: User().also {
            showLogin()
        }

    constructor(args: Bundle? = null) : super(args)

    override fun onAttach(view: View) {
        super.onAttach(view)

        // Location updates are only re-requested when a tracker listener is already registered;
        // otherwise tracking stays off.
        LocationTracker.listener?.let {
            LocationTracker.updateLocationRequest(true)
        }

        Intercom.client().handlePushMessage()

        // SessionManager holds one listener, so the most recently attached controller receives
        // user changes.
        SessionManager.listener = this
        if (SessionManager.currentUser == null)
            showLogin()
        else
            (mainActivity?.findViewById<View>(ViewIds.Id.navigationView) as NavigationView?)?.let { navigationView ->
                navigationView.getHeaderView(0)?.let {
                    // The header is filled here as well as in onUserChanged, so it is correct on
                    // attach without waiting for a change event.
                    it.findViewById<TextView>(ViewIds.Id.tvUserName).text = user.name
                    it.findViewById<CircleImageView>(ViewIds.Id.profileImage).loadImage(user.profileUrl, R.dimen.portrait_drawer_size)
                }
            }
    }

    override fun onDestroyView(view: View) {
        // The listener is cleared before the view is torn down, so SessionManager no longer calls
        // back into this controller once its views are gone.
        SessionManager.listener = null
        super.onDestroyView(view)
    }

    override fun onUserChanged(user: User) {
        if (user == null) {
            showLogin()
        } else {
            (mainActivity?.findViewById<View>(ViewIds.Id.navigationView) as NavigationView?)?.let { navigationView ->
                navigationView.menu.run {
                    // The browse entry's title follows the user's interview state: "find
                    // interview" while on interview, "find jobs" otherwise.
                    findItem(R.id.nav_browse)?.setTitle(if (user.isOnInterview) R.string.title_find_interview else R.string.title_find_jobs)
                }

                navigationView.getHeaderView(0)?.let {
                    it.findViewById<TextView>(ViewIds.Id.tvUserName).text = user.name
                    it.findViewById<CircleImageView>(ViewIds.Id.profileImage).loadImage(user.profileUrl, R.dimen.portrait_drawer_size)
                }
            }
        }
    }

    override fun navConfirm(confirm: ConfirmType, note: String?, ping: Ping?, date: Date?) {
        // Navigating to the confirm screen from the confirm screen itself is ignored.
        if (ConfirmController::class.java == this::class.java) return

        if (ConfirmController::class.java == Login2Controller::class.java
                || ConfirmController::class.java == LoginController::class.java
                || ConfirmController::class.java == SignupController::class.java
                || ConfirmController::class.java == ScheduleController::class.java
                || ConfirmController::class.java == MgrScheduleController::class.java)
            // When the top of the backstack is already a ConfirmController, the router pops to
            // root; otherwise the confirm screen becomes the new root.
            if (router.backstack.lastOrNull()?.controller() is ConfirmController) {
                router.popToRoot()
            } else {
                router.setRoot(buildRouterTransaction(ConfirmController(confirm, note, ping, date)))
            }
        else
            router.pushController(buildRouterTransaction(ConfirmController(confirm, note, ping, date)))
    }

    override fun navCrewChat(clientGroupId: String?, groupId: Int?, groupName: String?, topicId: String?, userId: String?) {
        // An active refresh blocks re-entry, so repeated taps do not start parallel contact
        // fetches or open several conversation screens.
        if (isRefreshing) return

        // Demo accounts get an alert sheet instead of chat, and no network call is made.
        if (user.isDemo) {
            showSheet(AlertEvent(R.string.alert_chat_disabled_demo_msg))
            return
        }

        mainActivity?.applicationContext?.let { context ->

            BlueCrewApi.getChatContacts(user.externalId)
                            .map(ChatContactMapper).observeOnMainThread()
                    .refreshWhileSingle { refreshLayout }
                    .doOnSuccess(Consumer {
                        // With an empty result the local contact store is left untouched.
                        if (it.isNotEmpty()) {
                            // The kept-id set is the user's own externalId plus every fetched
                            // userId. This keeps the user's own contact from being deleted.
                            mutableListOf(user.externalId).also { ids ->
                                it.forEach { a -> ids.add(a.userId) }
                            }.let { ids ->
                                // Remove stored contacts that are not in the fetched list or have no name, then store the fetched ones
                                AppContactService(context).apply {
                                    // For example, with stored contacts A, B and own id U, and
                                    // fetched contacts A and C, B is deleted, then A and C are
                                    // added.
                                    all.forEach { contact ->
                                        if (contact.userId !in ids || contact.displayName.isBlank()) {
                                            deleteContactById(contact.userId)
                                        }
                                    }
                                }.addAll(it)
                            }
                        }
                    })
                    .doFinally {
                        // doFinally runs after success or error, so the conversation screen opens
                        // even when the contact sync fails.
                        val intent = Intent(context, ConversationActivity::class.java).apply {
                            putExtra("clientGroupId", clientGroupId)
                            putExtra("groupName", groupName)
                            putExtra("groupId", groupId)
                            putExtra("TOPIC_ID", topicId)
                            putExtra("userId", userId)
                        }
                        startActivity(intent)
                        // The screen view is recorded after the activity is started.
                        trackScreen("Applozic", "ConversationActivity")
                    }
                    .subscribe(EmptyContactsConsumer, ChatErrorLogger)
                    .addTo(disposable)
        }
    }

    /**
     * Going back triggers a full sync of the local database for the current user, and the result
     * of that sync is returned.
     */
    override fun navigateBack() = BlueCrewApi.syncAll(database, user)

    fun trackDrawerClick(itemId: Int) {
        // Two ids, nav_schedule and nav_mgr_schedule, share the same label. Any id not listed
        // gives a null parameter value.
        val param = when (itemId) {
            R.id.nav_browse -> "DRAWER_BROWSE"
            R.id.nav_refer_mgr -> "DRAWER_REFER_MGR"
            R.id.nav_refer_worker -> "DRAWER_REFER_WKR"
            R.id.nav_schedule -> "DRAWER_SCHEDULE"
            R.id.nav_crewchat -> "DRAWER_CREWCHAT"
            R.id.nav_payroll -> "DRAWER_PAYROLL"
            R.id.nav_account -> "DRAWER_ACCOUNT"
            R.id.nav_privacy -> "DRAWER_PRIVACY_POLICY"
            R.id.nav_log_out -> "DRAWER_LOG_OUT"
            R.id.nav_rules_faqs -> "DRAWER_RULES_FAQS"
            R.id.nav_live_support -> "DRAWER_LIVE_SUPPORT"
            R.id.nav_report_bug -> "DRAWER_REPORT_BUG"
            R.id.nav_mgr_schedule -> "DRAWER_SCHEDULE"
            R.id.nav_mgr_crew -> "DRAWER_CREW"
            R.id.nav_mgr_terminal -> "DRAWER_TERMINAL_MODE"
            else -> null
        }
        // A click event is logged even when param is null.
        logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to param)
    }

    /**
     * Maps the contact response to applozic Contacts, dropping entries whose userName is null or
     * blank. A null response list gives an empty list, so the later isNotEmpty check skips the
     * sync. For example, three entries where one has a blank name yield two contacts.
     */
    private object ChatContactMapper : Function<ChatContactResponse, List<Contact>> {
        override fun apply(response: ChatContactResponse): List<Contact> =
                response.response?.mapNotNull {
                    when {
                        it.userName.isNullOrBlank() -> null
                        else -> Contact().apply {
                            setFullName(it.userName)
                            setUserId(it.userId)
                            setImageURL(it.imageLink)
                        }
                    }
                } ?: emptyList()
    }

    /**
     * The result is already handled in doOnSuccess, so the success callback does nothing.
     */
    private object EmptyContactsConsumer : Consumer<List<Contact>> {
        override fun accept(t: List<Contact>) = Unit
    }

    /**
     * Errors go to Crashlytics only when reportNonNetworkError returns true.
     */
    private object ChatErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            if (t.reportNonNetworkError())
                Crashlytics.logException(t.fillInStackTrace())
        }
    }
}
