/*
 * Shows the manager's schedule as a list of day items next to a calendar strip (scheduleView), and
 * keeps the two on the same day. MgrSchedulePresenter loads the items and returns them through
 * showScheduleItems, which colours the calendar days and fills the adapter. Scrolling the list
 * updates the toolbar month and the selected calendar day, and tapping a calendar day scrolls the
 * list to that day. Any other click that reaches onClick is treated as a tap on a job item and is
 * matched by its Long tag. onAttach reloads the schedule on every attach, and it may open a saved
 * terminal or open the drawer once.
 */
package com.teldaria.bluecrew.ui.screens.mgrschedule

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.collections.IndexedArraySet
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.enums.FirebaseParam
import com.teldaria.bluecrew.data.models.Day
import com.teldaria.bluecrew.data.util.monthName
import com.teldaria.bluecrew.domain.chat.getColor
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.permissions.Permission
import com.teldaria.bluecrew.domain.services.LocationTracker
import com.teldaria.bluecrew.ui.base.MgrController
import com.teldaria.bluecrew.ui.base.feedback.ToastMsg
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.extensions.inflateMenuTinted
import com.teldaria.bluecrew.ui.base.status.StatusColor
import com.teldaria.bluecrew.ui.base.widgets.adapter.ItemAdapter
import com.teldaria.bluecrew.ui.base.widgets.layoutmanagers.SmoothLinearLayoutManager
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import java.util.Calendar
import kotlin.math.abs
import kotlinx.android.synthetic.main.controller_schedule.view.*
import kotlinx.android.synthetic.main.view_placeholder.view.*

class MgrScheduleController(bundle: Bundle? = null) : MgrController(bundle), View.OnClickListener,
    ScheduleContract.View {
    // Stores the drawer flag in the args bundle, where onAttach reads it.
    constructor(showDrawer: Boolean) : this(bundleOf(BUNDLE_SHOW_DRAWER to showDrawer))

    override val layoutRes = R.layout.controller_schedule
    override val tabIndex = R.id.nav_mgr_schedule
    val presenter = MgrSchedulePresenter(this)
    // Its items are the single source for scroll targets, tap lookups and hasJobOn, and
    // showScheduleItems replaces them.
    private val adapter by lazy { ItemAdapter<MgrScheduleItem>(this) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = super.onCreateView(inflater, container)
        navigationBarColor = 0
        contentBackground = view.getColorCompat(R.color.grey_100)
        // The title starts on the current month, and the scroll listener changes it as other days
        // reach the top.
        view.toolbar.title = Calendar.getInstance().monthName()
        view.toolbar.inflateMenuTinted(R.menu.menu_mgr_schedule, view.getColorCompat(R.color.black_t70))
        view.toolbar.navigationIcon?.setTint(view.getColorCompat(R.color.black_t70))
        // Returning true marks the menu item as handled, while unknown ids return false so other
        // handlers can take them.
        view.toolbar.setOnMenuItemClickListener {
            when {
                it.itemId == R.id.action_refresh -> presenter.refresh()
                it.itemId == R.id.action_today -> {
                    logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "SCHED_ACTION_TODAY")
                    scrollToDay()
                }
                else -> return@setOnMenuItemClickListener false
            }
            return@setOnMenuItemClickListener true
        }
        view.recyclerView.layoutManager = SmoothLinearLayoutManager(view.context)
        view.recyclerView.adapter = adapter
        // Shown when the list has no items, with a different message for pending accounts than for
        // accounts with no jobs.
        adapter.emptyState = ItemAdapter.EmptyView(R.layout.view_placeholder) {
            tvEmptyState.setText(
                if (user.isPending) R.string.placeholder_account_pending
                else R.string.placeholder_no_upcoming_jobs
            )
        }
        view.scheduleView.setOnClickListener(this)
        view.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // The last first-visible position seen, so the toolbar and calendar update only when
            // the top item changes.
            var lastIndex = 0

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val firstVisible = (recyclerView.layoutManager as? SmoothLinearLayoutManager)?.firstVisiblePosition
                    ?: return
                // The bounds check skips negative or stale positions that the layout manager can
                // report while the list is empty or changing.
                if (firstVisible != lastIndex && firstVisible >= 0 && firstVisible < adapter.itemCount) {
                    val day = adapter.items.getOrNull(firstVisible)?.day
                        ?: return
                    // For example, scrolling from items in March to a day in April switches the
                    // title to April and selects that day in the calendar.
                    view.toolbar.title = day.toCalendar().monthName()
                    view.scheduleView.selectedDay = day
                }
                lastIndex = firstVisible
            }
        })
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        trackScreen("mgr_schedule", "MgrScheduleController")
        // The manager's screens take nothing from a link, but Branch's session starts here all the same: referral
        // links wait for it.
        handleBranchParams { }
        // A saved terminal takes priority, so the drawer flag is neither read nor cleared on that
        // attach.
        if (prefs.contains("SAVED_TERMINAL")) {
            openMgrTerminal()
        } else if (args.getBoolean(BUNDLE_SHOW_DRAWER, false)) {
            mainActivity?.findViewById<DrawerLayout?>(R.id.drawerLayout)?.openDrawer(Gravity.START)
            // The flag is removed so that later attaches, such as returning from another screen,
            // don't reopen the drawer.
            args.remove(BUNDLE_SHOW_DRAWER)
        }
        // Runs on every attach, so the schedule reloads whenever the screen comes back.
        presenter.loadSchedule()
        // Location tracking connects only after the permission is granted, and a denial leaves it
        // unconnected.
        requestPermissions(arrayOf(Permission.ACCESS_FINE_LOCATION)) { granted ->
            if (granted) LocationTracker.connectGoogleApi()
        }
    }

    override fun onChangeStarted(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        super.onChangeStarted(changeHandler, changeType)
        // Clearing the flags on exit gives the next screen the default system UI.
        if (!changeType.isEnter) systemUiVisibility = 0
    }

    override fun onChangeEnded(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        super.onChangeEnded(changeHandler, changeType)
        if (changeType.isEnter) {
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older versions set the
            // status bar colour from black_t19 instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                statusBarColor = getColor(R.color.black_t19)
            }
        }
    }

    override fun onDestroyView(view: View) {
        // The recycler is cleared while the view still exists, before super tears it down.
        clearRecycler(view.recyclerView)
        super.onDestroyView(view)
    }

    override fun applyInsetsMargins(v: View, insets: WindowInsetsCompat) {
        v.toolbar.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            // Moves the toolbar below the status bar inset.
            topMargin = insets.systemWindowInsetTop
        }
    }

    override fun navigateBack() {
        // Back opens the navigation drawer instead of leaving this screen.
        mainActivity?.findViewById<DrawerLayout?>(R.id.drawerLayout)?.openDrawer(Gravity.START)
    }

    override fun onClick(view: View) {
        // Scroll to day
        if (view.id == R.id.scheduleView) {
            // The calendar strip supplies the tapped Day in its tag.
            val day = view.tag as? Day
            if (day != null) scrollToDay(day)
        }
        // Tap on a scheduled job
        else {
            // Job items are found by comparing their itemId with the view's tag, read as a Long.
            val itemId = view.tag as? Long
            val scheduleItem = adapter.items.firstOrNull { it.itemId == itemId }
            if (scheduleItem != null) {
                val today = Day()
                // The analytics label depends on where the job's day falls relative to today.
                val dayType = when {
                    scheduleItem.day.before(today) -> "PAST"
                    scheduleItem.day.after(today) -> "FUTURE"
                    else -> "TODAY"
                }
                logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "SCHED_${dayType}_JOB")
                // hasJobOn accepts any item on that day that has confirmed workers, not only the
                // tapped one. Without such an item a toast is shown, and an item with a jobId of
                // -1 opens nothing.
                if (!hasJobOn(scheduleItem.day)) {
                    showNoWorkersToast()
                } else if (scheduleItem.jobId != -1) {
                    openMgrWorkforce(scheduleItem.day)
                }
            }
        }
    }

    override fun showScheduleItems(scheduleItems: List<MgrScheduleItem>) {
        view?.scheduleView?.run {
            // Each item's day is keyed by toDayInt and coloured orange for today, grey for past
            // days and blue for future days.
            dayColors = (IndexedArraySet<StatusColor>().apply {
                val today = Day()
                scheduleItems.forEach { scheduleItem ->
                    put(
                        scheduleItem.day.toDayInt(),
                        when {
                            scheduleItem.day == today -> StatusColor.ORANGE
                            scheduleItem.day < today -> StatusColor.GREY
                            else -> StatusColor.BLUE
                        }
                    )
                }
            })
        }

        // Scroll to current day on first launch
        val initialScroll = adapter.itemCount < 2 && scheduleItems.isNotEmpty()
        // initialScroll is decided before setItems. Going from 0 to 25 items on the first load
        // jumps to today without animation, while a refresh with 25 items already shown keeps the
        // user's position.
        adapter.setItems(scheduleItems)
        if (initialScroll) scrollToDay(animate = false)
    }

    // True when any item dated on that day reports confirmed workers.
    private fun hasJobOn(day: Day?) =
        adapter.items.any { it.hasConfirmedWorkers && (it.day == day) }

    private fun showNoWorkersToast() {
        showSheet(ToastMsg(R.string.toast_no_workers_on_job))
    }

    // Defaults to today, and returns without scrolling when no item matches the day.
    private fun scrollToDay(day: Day = Day(), animate: Boolean = true) {
        val index = adapter.items.indexOfFirst { it.day == day }
        if (index == -1) return
        // Returns if the view has already been destroyed.
        val layoutManager = view?.recyclerView?.layoutManager as? SmoothLinearLayoutManager ?: return
        // Only animate when the target is close to the current position
        val isNear = abs(index - layoutManager.firstVisiblePosition) < 50
        view?.recyclerView?.run {
            // For example, with the target at index 120 and the first visible item at 10, the
            // distance of 110 is 50 or more, so the list jumps there instead of animating.
            if (animate && isNear) smoothScrollToPosition(index) else scrollToPosition(index)
        }
    }

    internal companion object {
        internal const val BUNDLE_SHOW_DRAWER = "BUNDLE_SHOW_DRAWER"
    }
}
