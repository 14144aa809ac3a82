/*
 * Drives the manager terminal screen: onCreateView wires pull-to-refresh, the workforce list and
 * the Not-on-roster button, which swaps in a WebView with the manager page. The presenter, started
 * from setupDrawer, pushes renderUiModel for the clock, verification code, countdown and optional
 * chirp broadcast, and renderWorkforce for the list. Back presses never leave the screen: they
 * close the WebView or ask the presenter for a password dialog. Immersive system UI is reapplied
 * through updateSystemUi, and statusBarColor set in onChangeEnded decides whether it uses light
 * status icons. Sort buttons flip presenter.sortType between a column's ascending and descending
 * values.
 */
package com.teldaria.bluecrew.ui.screens.mgrterminal

import com.teldaria.bluecrew.domain.chat.getString as getString2
import com.teldaria.bluecrew.ui.base.feedback.Snack as SnackbarMessage
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.WindowInsetsCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.enums.FirebaseParam
import com.teldaria.bluecrew.data.enums.RemoteConfig
import com.teldaria.bluecrew.data.enums.WorkerSortType
import com.teldaria.bluecrew.data.enums.WorkerSortType.CLOCK_IN_ASC
import com.teldaria.bluecrew.data.enums.WorkerSortType.CLOCK_IN_DESC
import com.teldaria.bluecrew.data.enums.WorkerSortType.CLOCK_OUT_ASC
import com.teldaria.bluecrew.data.enums.WorkerSortType.CLOCK_OUT_DESC
import com.teldaria.bluecrew.data.enums.WorkerSortType.JOB_ASC
import com.teldaria.bluecrew.data.enums.WorkerSortType.JOB_DESC
import com.teldaria.bluecrew.data.enums.WorkerSortType.NAME_ASC
import com.teldaria.bluecrew.data.enums.WorkerSortType.NAME_DESC
import com.teldaria.bluecrew.data.enums.WorkerSortType.STATUS_ASC
import com.teldaria.bluecrew.data.enums.WorkerSortType.STATUS_DESC
import com.teldaria.bluecrew.data.util.toBytes
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.getString
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.ui.base.MgrController
import com.teldaria.bluecrew.ui.base.extensions.configureWebView
import com.teldaria.bluecrew.ui.base.extensions.getBooleanConfig
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.extensions.inputMethodManager
import com.teldaria.bluecrew.ui.base.extensions.remoteConfig
import com.teldaria.bluecrew.ui.base.extensions.loadImageWithDrawable
import com.teldaria.bluecrew.ui.base.extensions.setupLinear
import com.teldaria.bluecrew.ui.base.feedback.Alert
import com.teldaria.bluecrew.ui.base.feedback.Snack
import com.teldaria.bluecrew.ui.base.lifecycle.ChirpLifecycleListener
import com.teldaria.bluecrew.ui.base.widgets.ArcProgress
import com.teldaria.bluecrew.ui.base.widgets.adapter.ItemAdapter
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem
import com.teldaria.bluecrew.ui.screens.mgrterminal.items.MgrTerminalItem
import com.google.android.material.appbar.AppBarLayout

class MgrTerminalController(args: Bundle? = null) : MgrController(args), View.OnClickListener, MgrTerminalContract.View {

    override val layoutRes = R.layout.controller_mgr_terminal
    override val tabIndex = R.id.nav_mgr_terminal
    /**
     * Built at construction with this controller as its view, so it exists before any view is
     * inflated.
     */
    val presenter = MgrTerminalPresenter(this)

    override val isDrawerLocked = true

    /**
     * Gets this controller as its argument; onClick's fallback branch matches a clicked view's tag
     * against item ids to find the worker row.
     */
    private val workforceAdapter = ItemAdapter<ListItem>(this)
    /**
     * Sends nothing until renderUiModel sets a transmission, which only happens while the remote
     * config flag is on.
     */
    private val chirpBroadcaster = ChirpLifecycleListener()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = super.onCreateView(inflater, container)

        val swipeRefresh: SwipeRefreshLayout = view.findViewById(ViewIds.swipeRefresh)
        swipeRefresh.setOnRefreshListener { presenter.refreshJobs() }

        val recycler: RecyclerView = view.findViewById(ViewIds.recyclerView)
        recycler.setupLinear(workforceAdapter)

        view.findViewById<Button>(ViewIds.bNotOnRoster).setOnClickListener(this)

        view.findViewById<ImageView>(ViewIds.ivCompanyLogo)
            .loadImageWithDrawable(user.companyLogoUrl)

        // The placeholder layout is shown by the adapter when the list is empty, with its text set
        // to the no-jobs message.
        workforceAdapter.emptyState = ItemAdapter.EmptyView(R.layout.view_placeholder, {
            findViewById<TextView>(ViewIds.tvEmptyState).setText(R.string.placeholder_no_jobs_now)
        })

        // Registered here so the chirp listener follows this controller's lifecycle events.
        addLifecycleListener(chirpBroadcaster)

        with(view.findViewById<WebView>(ViewIds.webView)) {
            configureWebView()
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                    // While the manager page loads, only the light status bar flag is kept on M
                    // and above; older versions clear every flag.
                    this@MgrTerminalController.systemUiVisibility = (
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        else 0
                    )
                }

                override fun onPageFinished(view: WebView, url: String?) {
                    navigationBarColor = Color.BLACK
                }
            }
        }

        return view
    }

    override fun setupDrawer(view: View) {
        super.setupDrawer(view)
        updateSystemUi()
        trackScreen("mgr_terminal", "MgrTerminalController")
        // Onboarding shows until the SAVED_TERMINAL key exists in prefs; nothing in this class
        // writes that key.
        if (!prefs.contains("SAVED_TERMINAL")) {
            showOnboarding()
        }

        // Observation starts last, after the system UI flags and screen tracking are in place.
        presenter.startObserving()
    }

    override fun onChangeStarted(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        super.onChangeStarted(changeHandler, changeType)

        // On exit, the immersive and light status flags are cleared so they don't carry over to
        // the next screen.
        if (!changeType.isEnter) {
            systemUiVisibility = 0
        }
    }

    override fun onChangeEnded(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        super.onChangeEnded(changeHandler, changeType)
        val view = view ?: return

        if (changeType.isEnter) {
            // Landscape with the app bar hidden gets a transparent bar (0). Otherwise the bar is
            // white on M and above, where updateSystemUi then adds light status icons, or
            // translucent black below M.
            val statusBarColor =
                if (orientation == Configuration.ORIENTATION_LANDSCAPE &&
                    view.findViewById<AppBarLayout>(ViewIds.appBar).visibility == View.GONE) {
                    0
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Color.WHITE
                    else view.getColorCompat(R.color.black_t19)
                }

            this.statusBarColor = statusBarColor
        }
    }

    override fun onDestroyView(view: View) {
        view.findViewById<RecyclerView>(ViewIds.recyclerView).apply {
            // The recycler is cleared before the base class tears the view down, while it can
            // still be found.
            clearRecycler(this)
        }

        super.onDestroyView(view)
    }

    override fun applyInsetsMargins(v: View, insets: WindowInsetsCompat) {
        val layout = v.findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout)
        val params = layout.layoutParams as ViewGroup.MarginLayoutParams
        // The top margin always follows the system top inset, while the bottom margin is kept only
        // while the WebView is visible and is otherwise 0.
        params.topMargin = insets.systemWindowInsetTop

        params.bottomMargin =
            if (v.findViewById<WebView>(ViewIds.webView).visibility == View.VISIBLE) {
                insets.systemWindowInsetBottom
            } else {
                0
            }
        layout.layoutParams = params
    }

    override fun navigateBack() {
        // Result is ignored; handleBack always returns true.
        handleBack()
    }

    override fun updateSystemUi() {
        // Skipped while an alert, bottom sheet or keyboard is up, so hiding the navigation bar
        // never fights those overlays.
        if (!isModalShowing && !isKeyboardShowing) {
            navigationBarColor = 0

            systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && statusBarColor == Color.WHITE) {
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    } else {
                        0
                    }
            )
        }
    }

    /**
     * Restores the Not-on-roster button, then closes a visible WebView and stops. With no WebView
     * open, or no view at all, it asks the presenter for the password dialog instead. Returning
     * true keeps back from leaving the terminal.
     */
    override fun handleBack(): Boolean {
        view?.run {
            findViewById<Button>(ViewIds.bNotOnRoster).visibility = View.VISIBLE

            if (findViewById<WebView>(ViewIds.webView).visibility == View.VISIBLE) {
                findViewById<WebView>(ViewIds.webView).visibility = View.GONE
                updateSystemUi()
                return true
            }
        }
        presenter.showPasswordDialog()
        return true
    }

    override fun onClick(v: View) {
        // Sort buttons and the roster button match by id; any other view is treated as a worker
        // row looked up by its tag, and tags matching no MgrTerminalItem are ignored.
        when (v.id) {
            R.id.bNotOnRoster -> showNotOnRoster()
            R.id.bSortClockedInTime -> toggleSort(CLOCK_IN_ASC, CLOCK_IN_DESC)
            R.id.bSortClockedOutTime -> toggleSort(CLOCK_OUT_ASC, CLOCK_OUT_DESC)
            R.id.bSortJob -> toggleSort(JOB_ASC, JOB_DESC)
            R.id.bSortName -> toggleSort(NAME_ASC, NAME_DESC)
            R.id.bSortStatus -> toggleSort(STATUS_ASC, STATUS_DESC)
            else -> {
                (workforceAdapter.items
                    .find { it.itemId == v.tag } as? MgrTerminalItem)
                    ?.let { handleWorkerClick(it) }
            }
        }
    }

    override fun renderUiModel(uiModel: MgrTerminalUiModel) {
        // Converting to Short keeps only the low 16 bits, so a code of 70000 would broadcast as
        // 4464; the on-screen text uses the full value.
        if (remoteConfig.getBooleanConfig(RemoteConfig.IS_CHIRP_BROADCAST_ENABLED)) {
            chirpBroadcaster.transmission =
                ChirpLifecycleListener.Transmission(uiModel.code.toShort().toBytes(), true)
        }

        view?.run {
            findViewById<TextView>(ViewIds.tvTime).text = uiModel.clockTime
            findViewById<TextView>(ViewIds.tvDate).text = uiModel.clockDate
            findViewById<TextView>(ViewIds.tvVerificationCode).run {
                text = uiModel.code.toString()
                setTextColor(uiModel.codeColor)
            }
            findViewById<ArcProgress>(ViewIds.progressCountdown).run {
                finishedStrokeColor = uiModel.codeColor
                // Alpha 48 of 255 gives the unfinished arc a faint tint of the code colour.
                unfinishedStrokeColor = ColorUtils.setAlphaComponent(uiModel.codeColor, 48)
                progress = uiModel.countdownRemaining
            }
        }
    }

    override fun renderWorkforce(workforce: List<ListItem>) {
        // Must run before setItems, because it compares the new list against the items still held
        // by the adapter.
        showClockSnack(workforce)
        workforceAdapter.setItems(workforce)
    }

    private fun handleWorkerClick(item: MgrTerminalItem) {
        // Worker taps are dropped while a refresh is running.
        if (isRefreshing) return

        presenter.onWorkerClick(item)
    }

    private fun showNotOnRoster() {
        // Demo users only see a snack; no event is logged and no page is loaded.
        if (user.isDemo) {
            showSheet(SnackbarMessage("NotOnRoster disabled in Demo mode"))
        } else {
            logEvent(
                FirebaseEvent.CLICK,
                FirebaseParam.CLICKED to "NOT_ON_ROSTER"
            )

            view?.run {
                findViewById<Button>(ViewIds.bNotOnRoster).visibility = View.GONE
                findViewById<WebView>(ViewIds.webView).visibility = View.VISIBLE
                // The path is appended straight after getUrl(), so the base URL must supply the
                // separating slash; the user's auth token goes in the query string.
                findViewById<WebView>(ViewIds.webView)
                    .loadUrl("${BlueCrewApi.environment.getUrl()}manager.html?authToken=${user.authToken}")
            }
        }
    }

    // Shows a snack for the first worker whose clock state changed since the last list
    private fun showClockSnack(list: List<ListItem>) {
        val currentItems = workforceAdapter.items
            .filterIsInstance<MgrTerminalItem>()
        // Rows are paired by itemId; new workers with no earlier row are skipped, and only the
        // first changed worker gets a snack. Example: A in and B out becoming A out and B in shows
        // only A's snack.
        val workerClockedToggled = list.asSequence()
            .filterIsInstance<MgrTerminalItem>()
            .firstOrNull { i ->
                val j = currentItems.find { j -> j.itemId == i.itemId }
                j != null && j.clockType != i.clockType
            }
        workerClockedToggled?.let {
            // A null clockType, or one not clocked in, gets the clock-out message.
            val snackMessageText = getString2(
                if (it.clockType?.isClockedIn == true) R.string.snack_clock_in_confirmation
                else R.string.snack_clock_out_confirmation
            )
            showSheet(SnackbarMessage("${it.name} $snackMessageText"))
        }
    }

    private fun toggleSort(ascType: WorkerSortType, descType: WorkerSortType) {
        // Any value other than this column's descending one, including another column's sort,
        // switches to descending. Tapping Name three times from another sort gives NAME_DESC,
        // NAME_ASC, then NAME_DESC.
        presenter.sortType.onNext(if (presenter.sortType.value == descType) ascType else descType)
    }

    /**
     * True when the main navigator holds a pending alert or bottom sheet event; false when there
     * is no navigator.
     */
    private val isModalShowing
        get() = mainNavigator?.run { alertEvents.value != null || bottomSheetEvents.value != null } == true

    /**
     * Uses isAcceptingText from the input method manager; false when there is no main activity.
     */
    private val isKeyboardShowing get() = mainActivity?.inputMethodManager?.isAcceptingText == true

    /**
     * Explains terminal mode; shown from setupDrawer while the saved-terminal pref is missing.
     */
    private fun showOnboarding() = showSheet(Alert(R.string.alert_terminal_mode, R.string.alert_terminal_mode_title))
}
