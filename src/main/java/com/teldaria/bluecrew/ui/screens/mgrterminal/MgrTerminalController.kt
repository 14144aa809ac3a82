package com.teldaria.bluecrew.ui.screens.mgrterminal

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
import androidx.core.view.af
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.a.a.e
import com.a.a.f
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.Res.ViewIds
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
import com.teldaria.bluecrew.data.util.shortToBytes
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.chat.getPrefs2
import com.teldaria.bluecrew.domain.chat.getString2
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.ui.base.MgrController
import com.teldaria.bluecrew.ui.base.extensions.configureWebView
import com.teldaria.bluecrew.ui.base.extensions.getBooleanConfig
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.extensions.getRemoteConfig2
import com.teldaria.bluecrew.ui.base.extensions.loadImageWithDrawable
import com.teldaria.bluecrew.ui.base.extensions.setupLinear
import com.teldaria.bluecrew.ui.base.messages.SnackbarMessage
import com.teldaria.bluecrew.ui.base.lifecycle.ChirpListenerController
import com.teldaria.bluecrew.ui.base.widgets.ArcProgress
import com.teldaria.bluecrew.ui.base.widgets.adapter.ItemAdapter
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem
import com.teldaria.bluecrew.ui.screens.mgrterminal.items.MgrTerminalItem
import com.google.android.material.appbar.AppBarLayout

/**
 * Root manager screen showing the verification code, its countdown and the worker roster; state
 * arrives through renderUiModel and renderWorkforce.
 */
class MgrTerminalController(args: Bundle? = null) : MgrController(args), View.OnClickListener, MgrTerminalContract.View {

    override val layoutId = R.layout.controller_mgr_terminal
    override val navId = R.id.nav_mgr_terminal
    val presenter = MgrTerminalPresenter(this)

    override val isRootScreen = true

    private val workforceAdapter = ItemAdapter<ListItem>(this)
    private val chirpBroadcaster = ChirpListenerController()

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = super.createView(inflater, container)

        val swipeRefresh: SwipeRefreshLayout = view.findViewById(ViewIds.swipeRefresh)
        // Pull-to-refresh only asks the presenter to reload; the list changes when renderWorkforce
        // is next called.
        swipeRefresh.setOnRefreshListener { presenter.refreshJobs() }

        val recycler: RecyclerView = view.findViewById(ViewIds.recyclerView)
        recycler.setupLinear(workforceAdapter)

        view.findViewById<Button>(ViewIds.bNotOnRoster).setOnClickListener(this)

        view.findViewById<ImageView>(ViewIds.ivCompanyLogo)
            .loadImageWithDrawable(user.companyLogoUrl)

        workforceAdapter.setEmptyState(ItemAdapter.Placeholder(R.layout.view_placeholder) {
            findViewById<TextView>(ViewIds.tvEmptyState).setText(R.string.placeholder_no_jobs_now)
        })

        // Registered as a lifecycle listener so the broadcaster follows this controller's
        // lifecycle; renderUiModel decides what it transmits.
        addLifecycleListener(chirpBroadcaster)

        with(view.findViewById<WebView>(ViewIds.webView)) {
            configureWebView()
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                    // From API 23 the light status bar flag gives dark status icons; older
                    // versions get no flags at all.
                    this@MgrTerminalController.setSystemUiVisibility(
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        else 0
                    )
                }

                override fun onPageFinished(view: WebView, url: String?) {
                    setNavigationBarColor(Color.BLACK)
                }
            }
        }

        return view
    }

    override fun setupDrawer(view: View) {
        super.setupDrawer(view)
        updateSystemUi()
        trackScreen("mgr_terminal", "MgrTerminalController")
        // Only the presence of the key is checked, whatever its value, so onboarding shows on
        // every setup until the key is stored.
        if (!getPrefs2().contains("SAVED_TERMINAL")) {
            showOnboarding()
        }

        presenter.startObserving()
    }

    override fun onChangeStarted(changeHandler: e, changeType: f) {
        super.onChangeStarted(changeHandler, changeType)

        if (!changeType.f) {
            setSystemUiVisibility(0)
        }
    }

    override fun onChangeEnded(changeHandler: e, changeType: f) {
        super.onChangeEnded(changeHandler, changeType)
        // A change can end after the view is gone, and then no colour is set.
        val view = viewOrNull ?: return

        if (changeType.f) {
            // Landscape with the app bar hidden gets colour 0, a fully transparent status bar.
            val statusBarColor =
                if (orientation == Configuration.ORIENTATION_LANDSCAPE &&
                    view.findViewById<AppBarLayout>(ViewIds.appBar).visibility == View.GONE) {
                    0
                } else {
                    // Dark status icons exist only from API 23, so older versions use a dark
                    // translucent colour instead of white to keep the white icons readable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Color.WHITE
                    else view.getColorCompat(R.color.black_t19)
                }

            setStatusBarColor(statusBarColor)
        }
    }

    override fun onDestroyView(view: View) {
        view.findViewById<RecyclerView>(ViewIds.recyclerView).apply {
            // The recycler is cleared before super.onDestroyView, while the view hierarchy is
            // still in hand.
            clearRecycler(this)
        }

        super.onDestroyView(view)
    }

    override fun applyInsetsMargins(v: View, insets: af) {
        val layout = v.findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout)
        val params = layout.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = insets.b()

        // The bottom margin is kept only while the web view is visible and is 0 otherwise.
        params.bottomMargin =
            if (v.findViewById<WebView>(ViewIds.webView).visibility == View.VISIBLE) {
                insets.d()
            } else {
                0
            }
        layout.layoutParams = params
    }

    override fun navigateBack() {
        handleBackPress()
    }

    override fun updateSystemUi() {
        // Skipped while a modal or the keyboard is up, leaving their system UI in place.
        if (!isModalShowing && !isKeyboardShowing) {
            setNavigationBarColor(0)

            setSystemUiVisibility(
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
     * Always returns true, so back never leaves this screen: the first press closes the web view,
     * and later presses open the password dialog.
     */
    override fun handleBackPress(): Boolean {
        viewOrNull?.run {
            // Restored on every back press, undoing the hide in showNotOnRoster.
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
        // Worker rows are matched by view tag against itemId; a tag with no MgrTerminalItem match
        // does nothing.
        when (v.id) {
            R.id.bNotOnRoster -> showNotOnRoster()
            R.id.bSortClockedInTime -> toggleSort(CLOCK_IN_ASC, CLOCK_IN_DESC)
            R.id.bSortClockedOutTime -> toggleSort(CLOCK_OUT_ASC, CLOCK_OUT_DESC)
            R.id.bSortJob -> toggleSort(JOB_ASC, JOB_DESC)
            R.id.bSortName -> toggleSort(NAME_ASC, NAME_DESC)
            R.id.bSortStatus -> toggleSort(STATUS_ASC, STATUS_DESC)
            else -> {
                (workforceAdapter.getItems()
                    .find { it.itemId == v.tag } as? MgrTerminalItem)
                    ?.let { handleWorkerClick(it) }
            }
        }
    }

    override fun renderUiModel(uiModel: MgrTerminalUiModel) {
        // When the flag is off, the transmission is left as it was rather than cleared.
        if (getRemoteConfig2().getBooleanConfig(RemoteConfig.IS_CHIRP_BROADCAST_ENABLED)) {
            // toShort keeps the low 16 bits, so a code above 32767 wraps; for example, 70000
            // becomes 4464.
            chirpBroadcaster.transmission =
                ChirpListenerController.Transmission(shortToBytes(uiModel.code.toShort()), true)
        }

        viewOrNull?.run {
            findViewById<TextView>(ViewIds.tvTime).text = uiModel.clockTime
            findViewById<TextView>(ViewIds.tvDate).text = uiModel.clockDate
            findViewById<TextView>(ViewIds.tvVerificationCode).run {
                text = uiModel.code.toString()
                setTextColor(uiModel.codeColor)
            }
            findViewById<ArcProgress>(ViewIds.progressCountdown).run {
                setFinishedStrokeColor(uiModel.codeColor)
                // An alpha of 48 out of 255 makes the unfinished arc about 19% opaque in the code
                // colour.
                setUnfinishedStrokeColor(ColorUtils.setAlphaComponent(uiModel.codeColor, 48))
                progress = uiModel.countdownRemaining
            }
        }
    }

    override fun renderWorkforce(workforce: List<ListItem>) {
        // This must run before setItems, because it compares the new list with the adapter's
        // current items.
        showClockSnack(workforce)
        workforceAdapter.setItems(workforce)
    }

    private fun handleWorkerClick(item: MgrTerminalItem) {
        if (isRefreshing) return

        presenter.onWorkerClick(item)
    }

    private fun showNotOnRoster() {
        // Demo users only get a snack; no event is logged and the web view stays hidden.
        if (user.isDemo) {
            showSheet(SnackbarMessage("NotOnRoster disabled in Demo mode"))
        } else {
            logEvent(
                FirebaseEvent.CLICK,
                FirebaseParam.CLICKED to "NOT_ON_ROSTER"
            )

            // Hides the button and shows the web view; handleBackPress reverses both.
            viewOrNull?.run {
                findViewById<Button>(ViewIds.bNotOnRoster).visibility = View.GONE
                findViewById<WebView>(ViewIds.webView).visibility = View.VISIBLE
                findViewById<WebView>(ViewIds.webView)
                    .loadUrl("${BlueCrewApi.environment.getUrl()}manager.html?authToken=${user.authToken}")
            }
        }
    }

    // Shows a snack for the first worker whose clock state changed since the last list
    private fun showClockSnack(list: List<ListItem>) {
        val currentItems = workforceAdapter.getItems()
            .filterIsInstance<MgrTerminalItem>()
        val workerClockedToggled = list.asSequence()
            .filterIsInstance<MgrTerminalItem>()
            .firstOrNull { i ->
                val j = currentItems.find { j -> j.itemId == i.itemId }
                // A worker missing from the current list does not count as a change, so the first
                // load never shows a snack.
                j != null && j.clockType != i.clockType
            }
        workerClockedToggled?.let {
            // A null clockType counts as clocked out.
            val snackMessageText = getString2(
                if (it.clockType?.isClockedIn == true) R.string.snack_clock_in_confirmation
                else R.string.snack_clock_out_confirmation
            )
            showSheet(SnackbarMessage("${it.name} $snackMessageText"))
        }
    }

    private fun toggleSort(ascType: WorkerSortType, descType: WorkerSortType) {
        // A tap on a column not already sorted descending selects descending; the next tap flips
        // it to ascending, and the one after goes back to descending.
        presenter.sortType.accept(if (presenter.sortType.value == descType) ascType else descType)
    }
}
