/*
 * Shows the signed-in worker's schedule as a vertical list of day-keyed items, kept in step with a
 * compact day strip and the toolbar's month title. The presenter feeds the list through
 * showSchedule. setupDrawer starts the rest of the work: it loads from the database, handles deep
 * links, and replays navigation left pending in shared preferences, such as a saved ping, a job
 * detail, recommended jobs or clock help. It also registers for network-quality changes, so an
 * offline snackbar can be shown or cleared in the main navigator's snack queue. onCreateView must
 * build the views and adapter before setupDrawer uses them, and onDetach removes the pref callback
 * and the network listener that setupDrawer adds.
 */
package com.teldaria.bluecrew.ui.screens.schedule

import com.teldaria.bluecrew.ui.base.feedback.Alert as AlertEvent
import com.teldaria.bluecrew.ui.base.feedback.Snack as SnackbarMessage
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.core.view.WindowInsetsCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.collections.IndexedArraySet
import com.teldaria.bluecrew.data.enums.AccountStatus
import com.teldaria.bluecrew.data.enums.ConfirmType
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.enums.FirebaseParam
import com.teldaria.bluecrew.data.enums.OnboardType
import com.teldaria.bluecrew.data.models.Day
import com.teldaria.bluecrew.data.models.Job
import com.teldaria.bluecrew.data.models.User
import com.teldaria.bluecrew.data.util.RelativeTime
import com.teldaria.bluecrew.data.util.monthName
import com.teldaria.bluecrew.data.util.observeOnMainThread
import com.teldaria.bluecrew.data.util.subscribeOnIo
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.DatabaseHelper
import com.teldaria.bluecrew.domain.SessionManager
import com.teldaria.bluecrew.domain.chat.getColor
import com.teldaria.bluecrew.domain.chat.getStringPref
import com.teldaria.bluecrew.domain.chat.gson
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.chat.logUiAction
import com.teldaria.bluecrew.domain.chat.onPrefChanged
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.putPrefs
import com.teldaria.bluecrew.domain.chat.removePrefs
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.domain.models.Ping
import com.teldaria.bluecrew.domain.permissions.Permission
import com.teldaria.bluecrew.domain.services.LocationTracker
import com.teldaria.bluecrew.domain.services.NetworkQualityMonitor
import com.teldaria.bluecrew.domain.services.NetworkQualityMonitor.QualityListener
import com.teldaria.bluecrew.ui.base.WorkerController
import com.teldaria.bluecrew.ui.base.dialog.NotificationHelper
import com.teldaria.bluecrew.ui.base.feedback.Alert
import com.teldaria.bluecrew.ui.base.feedback.Snack
import com.teldaria.bluecrew.ui.base.extensions.addTo
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.extensions.inflateMenuTinted
import com.teldaria.bluecrew.ui.base.extensions.loadUrlInHiddenWebView
import com.teldaria.bluecrew.ui.base.status.StatusColor
import com.teldaria.bluecrew.ui.base.widgets.adapter.ItemAdapter
import com.teldaria.bluecrew.ui.base.widgets.adapter.ItemAdapter.EmptyView
import com.teldaria.bluecrew.ui.base.widgets.layoutmanagers.SmoothLinearLayoutManager
import com.teldaria.bluecrew.ui.screens.schedule.ScheduleContract.ScheduleView2
import com.teldaria.bluecrew.ui.screens.schedule.items.ScheduleItem
import com.teldaria.bluecrew.ui.screens.schedule.items.ScheduleRow
import com.crashlytics.android.Crashlytics
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import com.google.android.material.snackbar.Snackbar
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.controller_schedule.view.*
import kotlinx.android.synthetic.main.view_placeholder.view.*
import kotlinx.android.synthetic.main.view_placeholder_schedule_book_interview.view.*

class ScheduleController(bundle: Bundle? = null) : WorkerController(bundle), View.OnClickListener, QualityListener, ScheduleView2 {

    @LayoutRes override val layoutRes = R.layout.controller_schedule
    @IdRes override val tabIndex = R.id.nav_schedule
    // This controller implements ScheduleView2 and is handed to the presenter, so the overrides
    // showSchedule, showCompletedJob and showActiveJob below are the view side of that pair.
    val presenter = SchedulePresenter(this)
    // Backs the list: scrollToDay and the scroll listener match its items by day, and
    // updateEmptyPlaceholder swaps its empty state.
    private val adapter = ItemAdapter<ScheduleItem>(this)
    // Packs the arguments into the controller's bundle. setupDrawer reads BUNDLE_SHOW_DRAWER, and
    // onPingSaved reads BUNDLE_PING and BUNDLE_PING_RESPONSE for its undo snackbar.
    constructor(showDrawer: Boolean, ping: Ping?, response: String?) : this(bundleOf(
        "BUNDLE_SHOW_DRAWER" to showDrawer,
            "BUNDLE_PING" to ping,
            "BUNDLE_PING_RESPONSE" to response
    ))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = super.onCreateView(inflater, container)
        navigationBarColor = 0
        contentBackground = view.getColorCompat(R.color.grey_100)

        // Setup toolbar
        view.toolbar.title = Calendar.getInstance().monthName()
        view.toolbar.inflateMenuTinted(menuRes = R.menu.menu_schedule, tintColor = view.getColorCompat(R.color.black_t70))
        view.toolbar.navigationIcon?.setTint(view.getColorCompat(R.color.black_t70))
        // Returns true only for the three handled ids; any other id falls through with false, so
        // the click is reported as not consumed.
        view.toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                // The notifications action opens the debug sheet built by buildDebugMenu.
                R.id.action_notifications -> buildDebugMenu()
                R.id.action_today -> {
                    logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "SCHED_ACTION_TODAY")
                    // Day() with no arguments is the same value setupDrawer treats as today;
                    // scrollToDay does nothing if no item carries that day.
                    scrollToDay(Day())
                }
                R.id.action_refresh -> presenter.refreshSchedule()
                else -> return@setOnMenuItemClickListener false
            }
            return@setOnMenuItemClickListener true
        }

        // Setup recycler view
        view.recyclerView.layoutManager = SmoothLinearLayoutManager(view.context)
        view.recyclerView.adapter = adapter
        view.scheduleView.setOnClickListener(this)
        // Lives in the closure so the listener can skip updates while the first visible position
        // stays the same across scroll callbacks.
        var lastPosition = 0
        view.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                val manager = rv.layoutManager as? SmoothLinearLayoutManager ?: return
                // May be -1 when nothing is laid out, which the range check rejects. Example:
                // scrolling so item 3 is first sets the title to item 3's month and selects its
                // day in the strip; a -1 is only stored as lastPosition.
                val i = manager.findFirstVisibleItemPosition()
                if (i != lastPosition) {
                    if (i in 0 until adapter.itemCount) {
                        // Returning here skips the lastPosition update below, so the same position
                        // is tried again on the next scroll callback.
                        val day = adapter.items.getOrNull(i)?.day ?: return
                        view.toolbar.title = day.toCalendar().monthName()
                        view.scheduleView.selectedDay = day
                    }
                }
                lastPosition = i
            }
        })

        // Refresh schedule
        if (!user.isDemo) {
            presenter.refreshSchedule()
        }
        view.context.loadUrlInHiddenWebView(BlueCrewApi.getProfileUrl(user))
        return view
    }

    override fun setupDrawer(view: View) {
        super.setupDrawer(view)
        trackScreen("schedule", "ScheduleController")

        // Show drawerLayout if arguments are passed
        if (args.getBoolean("BUNDLE_SHOW_DRAWER", false)) {
            mainActivity?.drawerLayout?.openDrawer(Gravity.START)
            // Removed after use so the drawer opens only once for these arguments, not each time
            // setupDrawer runs again.
            args.remove("BUNDLE_SHOW_DRAWER")
            if (user.isDemo) {
                presenter.refreshSchedule()
            }
        }

        // Check shared preferences
        onPrefChanged = { restorePendingState() }
        restorePendingState()

        // Handle deep links to a job or a pipeline
        handleBranchParams { params ->
            if (params.has("jobId")) {
                val jobId = params.optString("jobId")
                if (jobId != null) {
                    logUiAction(FirebaseEvent.DEEP_LINK.name, "item_id" to jobId)
                    database.jobStore().findJob(jobId)
                            .subscribeOnIo().observeOnMainThread()
                            .subscribe({ job ->
                                if (!job.isRecommended) {
                                    val today = Day()
                                    // indexOfFirst gives -1 when no shift falls on today or later,
                                    // and Math.max turns that into 0. Example: shifts yesterday,
                                    // today and tomorrow give 1; all shifts in the past give 0.
                                    val shift = job.shifts.indexOfFirst { it.day >= today }
                                    navigateToDetail(jobId, Math.max(0, shift))
                                } else {
                                    // Recommended jobs open on the map instead of the job detail.
                                    openMap(jobId)
                                }
                            }, {
                                // A failed lookup is logged to Crashlytics only when
                                // reportNonNetworkError() returns true; otherwise it is dropped.
                                if (it.reportNonNetworkError()) Crashlytics.logException(it.fillInStackTrace())
                            })
                            .addTo(disposable)
                }
            } else if (params.has("pipelineId")) {
                val pipelineId = params.optString("pipelineId")
                if (pipelineId != null) {
                    logUiAction(FirebaseEvent.DEEP_LINK.name, "item_id" to pipelineId)
                    navigateToPipeline(pipelineId)
                }
            }
        }

        // Load schedule from database
        presenter.loadSchedule()

        // Connect location services
        requestPermissions(arrayOf(Permission.ACCESS_FINE_LOCATION)) { isGranted ->
            if (isGranted) {
                // Location services connect only if fine location is granted; a refusal leaves
                // them unconnected.
                LocationTracker.connectGoogleApi()
            }
        }

        // Picks the empty-state view from the current user and may queue the inactive-account
        // snackbar.
        updateEmptyPlaceholder()

        // Monitor network reception
        NetworkQualityMonitor.listeners.add(this)

        // Test rating code
        val b = prefs
        val ratedApp = b.getBoolean("SAVED_RATED_APP", false)
        // Once the rate-app snooze time has passed, SAVED_RATED_APP is reset so the rating prompt
        // can come back. Example: a stored snooze of 1000 with a current time of 2000 resets the
        // flag; the default of 0 always counts as passed.
        if (ratedApp){
            val time_period = b.getLong("SAVED_RATE_APP_SNOOZE",0)
            val time = System.currentTimeMillis()
            if (time_period < time){
                b.putPrefs("SAVED_RATED_APP" to false)
            }
        }
        println("SAVED RATED APP : ${b.getBoolean("SAVED_RATED_APP", false)}")
        println("Snooze period : ${System.currentTimeMillis()+5184000000}")
        println("SNOOZE? : ${!(b.getLong("SAVED_RATE_APP_SNOOZE",0) >= System.currentTimeMillis())}")
        println("Rated : ${(b.getString("SAVED_SHIFT_STAR_RATING","0") as String).toInt()}")
        println("GOOD SHIFT ? ${b.getBoolean("SAVED_GOOD_SHIFT_REVIEW",false)}")
        // After a shift review marked good, the rate-app dialog is posted 1500 ms later on the
        // main looper. Any exception it throws is caught and logged only if
        // reportNonNetworkError() says so.
        if (b.getBoolean("SAVED_GOOD_SHIFT_REVIEW",false)){
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                try{
                showRateAppDialog()
                } catch (e: Exception) {
                    if (e.reportNonNetworkError()) Crashlytics.logException(e.fillInStackTrace())
                }
            }, 1500)
        }
    }

    override fun onChangeStarted(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        super.onChangeStarted(changeHandler, changeType)
        // When leaving, the system UI flags go back to visible so the light-status-bar flag set on
        // entry does not carry over to the next screen.
        if (!changeType.isEnter) {
            systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
    }

    override fun onChangeEnded(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        super.onChangeEnded(changeHandler, changeType)
        if (changeType.isEnter) {
            // From API 23 the light-status-bar flag gives dark icons on the light background;
            // older versions cannot use it, so the status bar is tinted instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                statusBarColor = getColor(R.color.black_t19)
            }
        }
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        onPrefChanged = null
        NetworkQualityMonitor.listeners.remove(this)
    }

    override fun onDestroyView(view: View) {
        // Runs before super so the recycler is cleared while this view is still the one passed in.
        clearRecycler(view.recyclerView)
        super.onDestroyView(view)
    }

    override fun applyInsetsMargins(v: View, insets: WindowInsetsCompat) {
        val toolbarLayoutParams = v.toolbar.layoutParams as ViewGroup.MarginLayoutParams
        // Pushes the toolbar below the top system inset; only the toolbar's top margin is changed
        // here.
        toolbarLayoutParams.topMargin = insets.systemWindowInsetTop
        v.toolbar.layoutParams = toolbarLayoutParams
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Both empty-state buttons lead to the same find screen.
            R.id.bFindInterviews, R.id.bFindJobs -> navigateToFind()
            R.id.bInterviewSubItem -> showOnboard(OnboardType.INTERVIEW)
            R.id.clScheduleItem -> {
                // The tag must hold the shift row. Any other tag is ignored.
                val row = v.tag as? ScheduleRow.ShiftRow ?: return
                navigateToDetail(row.jobId, row.shift)
            }
            R.id.scheduleView -> {
                // The day strip's tag is read as the Day to scroll to; a missing or non-Day tag
                // does nothing.
                val day = v.tag as? Day ?: return
                scrollToDay(day)
            }
        }
    }

    override fun navigateBack() {
        // Back opens the navigation drawer instead of leaving this screen.
        mainActivity?.drawerLayout?.openDrawer(Gravity.START)
    }

    override fun onUserChanged(user: User) {
        super.onUserChanged(user)
        updateEmptyPlaceholder()
    }

    override fun showSchedule(scheduleItems: List<ScheduleItem>, scheduleViewColors: IndexedArraySet<StatusColor>) {
        view?.scheduleView?.dayColors = scheduleViewColors
        // Must be computed before setItems replaces the items. It is true only when the adapter
        // held fewer than two items and the new list has some. Example: going from 0 to 30 items
        // jumps to today without animation; going from 30 to 31 keeps the user's scroll.
        val scrollToday = adapter.itemCount < 2 && scheduleItems.isNotEmpty()
        adapter.setItems(scheduleItems)
        if (scrollToday) {
            scrollToDay(smooth = false)
        }
    }


    override fun onPingSaved() {
        // The pending ping is stored as JSON under SAVED_PING.
        val pingString = prefs.getStringPref("SAVED_PING")
        val ping = if (pingString != null) gson.fromJson(pingString, Ping::class.java) else null
        if (ping != null) {
            // Navigate immediately
            if (ping.screen != null) {
                // Each screen type needs certain fields before it navigates: PING_ALERT needs a
                // message, and APPLICATION, PING_CONFIRM and PING_STANDBY need both company and
                // start. Other types always navigate. If the fields are missing, nothing opens,
                // but SAVED_PING is still removed at the end.
                when (ping.screen) {
                    ConfirmType.PING_ALERT -> {
                        if (ping.message != null) navConfirm(ping.screen, ping.jobId, ping, ping.start)
                    }
                    ConfirmType.APPLICATION, ConfirmType.PING_CONFIRM, ConfirmType.PING_STANDBY -> {
                        if (ping.company != null && ping.start != null) navConfirm(ping.screen, ping.jobId, ping, ping.start)
                    }
                    else -> navConfirm(ping.screen, ping.jobId, ping, ping.start)
                }
            }
        } else {
            // Show undo snackbar
            val snack = args.getString("BUNDLE_PING_RESPONSE") ?: return
            // Without a saved ping, the response text from the arguments becomes a snackbar. Undo
            // is offered only if the ping argument is present, and undo reopens that ping's
            // confirm screen.
            val item = args.getParcelable<Ping>("BUNDLE_PING")
            showSheet(SnackbarMessage(snack) {
                if (item != null) {
                    setAction(R.string.btn_undo) { navConfirm(item.screen, item.jobId, item, item.start) }
                }
            })
            // Both arguments are removed so the undo snackbar appears at most once.
            args.remove("BUNDLE_PING")
            args.remove("BUNDLE_PING_RESPONSE")
        }
        // Remove the saved Ping from shared prefs
        prefs.removePrefs("SAVED_PING")
    }

    // Private



    private fun restorePendingState() {
        // Checks pending work in a fixed priority, and only the first match runs per call: saved
        // ping, then job detail, then recommended jobs, then clock help. If none match,
        // onPingSaved still runs for the undo snackbar.
        val b = prefs
        if (b.contains("SAVED_PING")) {
            // Pending ping
            onPingSaved()
        } else if (b.contains("SAVED_DETAIL_JOB_ID") && b.contains("SAVED_DETAIL_SHIFT")) {
            // Pending navigation
            val jobId = b.getStringPref("SAVED_DETAIL_JOB_ID")
            // -1 marks a missing shift; navigation needs both a non-blank job id and a real shift.
            // The keys are removed either way.
            val shift = b.getInt("SAVED_DETAIL_SHIFT", -1)
            b.removePrefs("SAVED_DETAIL_JOB_ID", "SAVED_DETAIL_SHIFT")
            if (!jobId.isNullOrBlank() && shift != -1) {
                navigateToDetail(jobId, shift)
            }
        } else if (b.contains("SAVED_RECOMMENDED_JOB_IDS")) {
            // Pending navigation
            val recommendedJobIds = b.getStringSet("SAVED_RECOMMENDED_JOB_IDS", null)
            b.removePrefs("SAVED_RECOMMENDED_JOB_IDS")
            // The ids themselves are not used here; any non-empty set just opens the find screen.
            if (!recommendedJobIds.isNullOrEmpty()) {
                navigateToFind()
            }
        } else if (b.getBoolean("SAVED_CLOCK_HELP", false)) {
            b.removePrefs("SAVED_CLOCK_HELP")
            // The clock-help flag is consumed and turned into a one-time message.
            showMessage("The app couldn't clock me in/out for my shift\n")
        } else {
            // Check for a previous Ping response in shared prefs
            onPingSaved()
        }
    }

    private fun updateEmptyPlaceholder() {
        // Called from setupDrawer and onUserChanged, so an inactive user sees this snackbar, 1600
        // ms later, on each of those calls.
        // The placeholder binds later (e.g. as a logout empties the list): it keeps this user.
        val user = this.user
        if (user.isInactive) {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                try{
                showSheet(SnackbarMessage(R.string.snack_account_inactive, 4000) {
                    setAction(R.string.btn_details) { navSchedule() }
                })
                } catch (e: Exception) {
                    if (e.reportNonNetworkError()) Crashlytics.logException(e.fillInStackTrace())
                }
            }, 1600)
        }

        if (user.isOnInterview) {
            // Returns early if the interview placeholder is already set, so it is not rebuilt on
            // every call.
            if (adapter.emptyState.viewRes == R.layout.view_placeholder_schedule_book_interview) return
            // The interview placeholder's button is wired to onClick, which routes bFindInterviews
            // to navigateToFind.
            adapter.emptyState = EmptyView(R.layout.view_placeholder_schedule_book_interview) {
                bFindInterviews.setOnClickListener(this@ScheduleController)
            }
        } else {
            // The default placeholder is rebuilt on each call; its text is chosen when it binds,
            // so a pending account gets its own message and other users get the no-upcoming-jobs
            // text.
            adapter.emptyState = EmptyView(R.layout.view_placeholder) {
                tvEmptyState.setText(
                        when {
                            user.isOnInterview -> R.string.placeholder_no_upcoming_interviews
                            user.isPending -> R.string.placeholder_account_pending
                            else -> R.string.placeholder_no_upcoming_jobs
                        }
                )
            }
        }
    }

    override fun showCompletedJob(job: Job) {
        // Sets jobBooked, which also stops updateOfflineSnackbar from showing the offline snackbar
        // later in this controller's life.
        jobBooked = true
        dismissOfflineSnackbar()
    }

    override fun showActiveJob(job: Job) {
        jobReleased = true
    }

    private fun dismissOfflineSnackbar() {
        val queue = mainNavigator?.snackEvents ?: return
        // Posting null clears whatever snack event the queue holds, and only while offline with a
        // job booked.
        if (NetworkQualityMonitor.currentQuality == NetworkQualityMonitor.ConnectionQuality.NONE && jobBooked) {
            queue.postValue(null)
        }
    }

    // NetworkQualityMonitor.QualityListener
    override fun onQualityChanged(quality: NetworkQualityMonitor.ConnectionQuality, latencyMs: Double) {
        // The latency value is not used; only the quality level matters.
        updateOfflineSnackbar(quality)
    }

    private fun updateOfflineSnackbar(quality: NetworkQualityMonitor.ConnectionQuality) {
        val queue = mainNavigator?.snackEvents ?: return

        // Event
        val event = queue.value
        val isOfflineEvent = event?.textId == R.string.snack_offline_mode
        // If a snack event other than the offline one is queued, it is left untouched.
        if (event != null && !isOfflineEvent) return

        // Cases: back online with the offline snack showing clears it; offline with no snack and
        // no booked job shows an indefinite red offline snack; offline with it already showing, or
        // online with nothing queued, does nothing.
        if (quality != NetworkQualityMonitor.ConnectionQuality.NONE && isOfflineEvent) {
            queue.postValue(null)
        } else if (quality == NetworkQualityMonitor.ConnectionQuality.NONE && !isOfflineEvent) {
            if (!jobBooked) {
                showSheet(SnackbarMessage(R.string.snack_offline_mode, Snackbar.LENGTH_INDEFINITE) {
                    view.setBackgroundColor(getColor(R.color.status_red))
                })
            }
        }
    }

    // Debugging

    private fun buildDebugMenu() {
        // Builds a developer sheet of labelled actions: sample notifications, an account-status
        // switcher, clearing stored jobs, sample confirm pings and onboarding screens.
        showSheet(AlertEvent(title = "Debug") {
            val items = listOf(
                "Job notification" to {
                    NotificationHelper.notifyJobs(context, messages = listOf("Example job notification"), jobIds = listOf("job0"))
                },
                "Multiple job notifications" to {
                    NotificationHelper.notifyJobs(context, messages = listOf("Example job 1", "Example job 2"), jobIds = listOf("job0", "job1"))
                },
                "Change AccountStatus" to {
                    showSheet(AlertEvent(title = "Account Status") {
                        val values = AccountStatus.values()
                        // Each tapped index picks the matching AccountStatus and hands
                        // SessionManager a copy of the user with that status.
                        setItemsAction(values.map { it.name }.toTypedArray()) { _, i -> SessionManager.updateUser(newUser = user.copy(status = values[i])) }
                    })
                },
                "Clear scheduled jobs" to { DatabaseHelper.runTransaction { jobStore().removeJobs(false) } },
                "Clear recommended jobs" to { DatabaseHelper.runTransaction { jobStore().removeJobs(true) } },
                "Confirm: ACCEPTED" to { showConfirm(ConfirmType.ACCEPTED, "") },
                "Confirm: APPLICATION" to { showConfirm(ConfirmType.APPLICATION, "") },
                "Confirm: OVERLAP" to { showConfirm(ConfirmType.OVERLAP, "") },
                "Confirm: OVERLAP_BUFFER" to { showConfirm(ConfirmType.OVERLAP_BUFFER, "") },
                "Confirm: PING_ALERT" to { showConfirm(ConfirmType.PING_ALERT, "PING ALERT") },
                "Confirm: PING_APPLICATION" to { showConfirm(ConfirmType.PING_APPLICATION, "PING APPLICATION") },
                "Confirm: PING_CONFIRM" to { showConfirm(ConfirmType.PING_CONFIRM, "CONFIRM YOUR SPOT") },
                "Confirm: PING_LEAVE_NOW" to { showConfirm(ConfirmType.PING_LEAVE_NOW, "TIME TO LEAVE") },
                "Confirm: PING_STANDBY" to { showConfirm(ConfirmType.PING_STANDBY, "STANDBY") },
                "Confirm: STANDBY" to { showConfirm(ConfirmType.STANDBY, "") },
                "Onboard: Interview" to { showOnboard(OnboardType.INTERVIEW) },
                "Onboard: Login" to { showOnboard(OnboardType.LOGIN) },
                "Review shift" to { navigateToReviewShift("", "Company name") }
            )
            // Each label is paired with its action, and the tapped index runs the matching lambda.
            setItemsAction(items.map { it.first }.toTypedArray()) { _, i -> items[i].second() }
        })
    }

    private fun showConfirm(type: ConfirmType, value: String) {
        val ping = Ping(id = "pingId", isOnInterview = user.isOnInterview, message = "Example message", rejectResponse = "Example reject response",
                confirmResponse = "Example confirm response", company = null, screen = type, start =  RelativeTime.dateFromNow(1), jobId = value,title = "Example Staffing")
        // Stored under SAVED_PING, the key restorePendingState checks first. Because company is
        // null, onPingSaved opens nothing for the APPLICATION and PING_CONFIRM samples, while
        // PING_ALERT, which only needs its message, does navigate.
        prefs.putPrefs("SAVED_PING" to gson.toJson(ping))
    }

    private fun scrollToDay(day: Day = Day(), smooth: Boolean = true) {
        val recyclerView = view?.recyclerView ?: return
        // Matches on day equality; if no item has that day, the method returns without scrolling.
        val index = adapter.items.indexOfFirst { it.day == day }
        if (index == -1) return
        val manager = recyclerView.layoutManager as? SmoothLinearLayoutManager ?: return
        // Smooth scrolling only for nearby positions
        if (smooth && Math.abs(index - manager.findFirstVisibleItemPosition()) < 50) {
            recyclerView.smoothScrollToPosition(index)
        } else {
            recyclerView.scrollToPosition(index)
        }
    }

    private var jobReleased:Boolean = false
    // Set by showCompletedJob and never reset in this class; dismissOfflineSnackbar and
    // updateOfflineSnackbar read it.
    private var jobBooked:Boolean = false
}
