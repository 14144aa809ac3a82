/*
 * Drives a job detail screen for one shift of one job: the controller passes user actions to
 * JobDetailPresenter and renders the UI models that the presenter sends back through the
 * DetailView callbacks. The job id and shift index travel in the args Bundle, and if either is
 * missing on attach the controller pops itself. While attached, it registers with LocationTracker
 * and NetworkQualityMonitor and feeds locations and decoded terminal codes into presenter streams.
 * One clock button changes its meaning through its tag, which showClockIn sets and onClick
 * dispatches on.
 */
package com.teldaria.bluecrew.ui.screens.detail

import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Typeface
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.NotificationManagerCompat
import androidx.core.os.bundleOf
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.ClockType
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.enums.FirebaseParam
import com.teldaria.bluecrew.data.enums.HoursStatus
import com.teldaria.bluecrew.data.models.Job
import com.teldaria.bluecrew.data.util.DateFormats
import com.teldaria.bluecrew.data.util.readShort
import com.teldaria.bluecrew.domain.chat.getDimensionPixelSize
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.removePrefs
import com.teldaria.bluecrew.domain.permissions.Permission
import com.teldaria.bluecrew.domain.services.LocationTracker
import com.teldaria.bluecrew.domain.services.NetworkQualityMonitor
import com.teldaria.bluecrew.domain.services.NetworkQualityMonitor.ConnectionQuality
import com.teldaria.bluecrew.ui.base.WorkerController
import com.teldaria.bluecrew.ui.base.feedback.Alert
import com.teldaria.bluecrew.ui.base.feedback.Snack
import com.teldaria.bluecrew.ui.base.extensions.dpToPx
import com.teldaria.bluecrew.ui.base.extensions.dpToPxFloat
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.extensions.locationManager
import com.teldaria.bluecrew.ui.base.extensions.getTintedDrawable
import com.teldaria.bluecrew.ui.base.extensions.loadMap
import com.teldaria.bluecrew.ui.base.extensions.requestPermissions
import com.teldaria.bluecrew.ui.base.extensions.setDrawablesRelative
import com.teldaria.bluecrew.ui.base.extensions.setTaggedClickListener
import com.teldaria.bluecrew.ui.base.extensions.setupLinear
import com.teldaria.bluecrew.ui.base.extensions.showTimePicker
import com.teldaria.bluecrew.ui.base.extensions.spToPxFloat
import com.teldaria.bluecrew.ui.base.lifecycle.ChirpLifecycleListener
import com.teldaria.bluecrew.ui.base.widgets.adapter.ItemAdapter
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem
import com.teldaria.bluecrew.ui.base.widgets.decorations.LinearDividerDecoration
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.controller_detail.view.*
import java.util.Calendar

class DetailController constructor(args: Bundle? = null) : WorkerController(args),
    View.OnClickListener, LocationTracker.LocationProvider, NetworkQualityMonitor.QualityListener,
    DetailContract.DetailView {

    /**
     * Set only by showJob and never cleared in this class, so once a job has arrived, every later
     * banner update hides the offline card.
     */
    private var jobLoaded = false
    override val layoutRes = R.layout.controller_detail
    /**
     * Read from the activity on each access, so it is null while the controller has no activity.
     */
    override val locationManager: LocationManager?
        get() = mainActivity?.locationManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val rootView = super.onCreateView(inflater, container)
        navigationBarColor = rootView.getColorCompat(R.color.black)
        // A pull-to-refresh only asks the presenter to reload; the spinner state is checked
        // through isRefreshing in onClick.
        rootView.swipeRefresh.setOnRefreshListener {
            presenter.refresh()
        }
        rootView.map.setTaggedClickListener(MAP, this)
        // No tag is set here, because showClockIn assigns bClock's tag on each update and onClick
        // branches on it.
        rootView.bClock.setOnClickListener(this)
        rootView.tvOffline.setDrawablesRelative(
            start = rootView.getTintedDrawable(
                R.drawable.ic_cloud_off_24dp,
                rootView.getColorCompat(R.color.white)
            )
        )
        rootView.bLunchStart.setTaggedClickListener(LUNCH_START, this)

        rootView.rvHours.setupLinear(hoursAdapter)
        rootView.rvJob.setupLinear(jobAdapter)
        // The 56dp offset starts the dividers that far in from the start edge of each row.
        rootView.rvJob.addItemDecoration(
            LinearDividerDecoration(
                offset = rootView.dpToPxFloat(56)
            )
        )

        // The listener is built with startOnAttach = false, so adding it does not start listening;
        // showClockIn starts and stops it.
        addLifecycleListener(locationRequester)
        return rootView
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Clears all of this app's notifications each time the screen is shown.
        mainActivity?.let { NotificationManagerCompat.from(it).cancelAll() }
        LocationTracker.listener = this
        NetworkQualityMonitor.listeners.add(this)
        with(presenter) {
            // The args fallbacks are "" and -1, so a controller created without a job id or shift
            // is removed instead of subscribing.
            if (getJobId().isNotEmpty() && getShiftIndex() != -1) {
                subscribeDetails()
                loadTimestamps()
            } else {
                router.popCurrentController()
            }
        }
        // On denial, the presenter shows its own message and the Google API connection is skipped.
        requestPermissions(Permission.ACCESS_FINE_LOCATION) { granted ->
            when (granted) {
                true -> if (mainActivity != null) {
                    LocationTracker.connectGoogleApi()
                }
                false -> presenter.showPermissionDenied()
            }
        }
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        LocationTracker.listener = null
        // The IGNORE_LOCATION_MODE preference lives only while this screen is attached.
        prefs.removePrefs("IGNORE_LOCATION_MODE")
        NetworkQualityMonitor.listeners.remove(this)
    }

    override fun onDestroyView(view: View) {
        // The job adapter is a controller field that outlives this view, so its list is cleared
        // here, before the base class tears the view down.
        clearRecycler(view.rvJob)
        // So is the hours list, whose adapter the controller keeps.
        clearRecycler(view.rvHours)
        super.onDestroyView(view)
    }

    override fun applyInsetsMargins(v: View, insets: WindowInsetsCompat) {
        with(v.toolbar) {
            (layoutParams as ViewGroup.MarginLayoutParams).apply {
                // Pushes the toolbar below the status bar; reassigning layoutParams makes the view
                // apply the new margin.
                topMargin = insets.systemWindowInsetTop
                layoutParams = this
            }
        }
    }

    /**
     * Built from the primary constructor's args, so both constructors yield a presenter with the
     * same job id and shift.
     */
    val presenter: JobDetailPresenter =
        JobDetailPresenter(this, args?.getString(BUNDLE_JOB_ID) ?: "", args?.getInt(BUNDLE_SHIFT) ?: -1)

    /**
     * Packs the values into the args Bundle, which is where the presenter reads them from.
     */
    constructor(jobId: String, shift: Int) : this(
        bundleOf(
            BUNDLE_JOB_ID to jobId,
            BUNDLE_SHIFT to shift
        )
    )

    override fun onClick(v: View) {
        // Taps are ignored while a refresh is running.
        if (isRefreshing) return
        when (v.tag) {
            CLOCK_IN -> presenter.clock(ClockType.SHIFT_START)
            // Two-step clock-out: with the lunch button hidden, the first tap only reveals it;
            // with it visible, a tap clocks out with SHIFT_END and hides it again.
            CLOCK_OUT_OR_LUNCH -> {
                view?.apply {
                    bLunchStart?.run {
                        if (isVisible) presenter.clock(ClockType.SHIFT_END)
                        visibility = if (isVisible) View.GONE else View.VISIBLE
                    }
                }
            }
            CLOCK_OUT -> presenter.clock(ClockType.SHIFT_END)
            LUNCH_START -> {
                presenter.clock(ClockType.LUNCH_START)
                view?.apply {
                    bLunchStart?.apply {
                        isGone = true
                    }
                }
            }
            SHIFT_END -> showSheet(Snack(R.string.snack_lunch_not_finished))
            LUNCH_END -> presenter.clock(ClockType.LUNCH_END)
            CLOCK_OUT_LOCK -> showSheet(Snack(R.string.snack_cant_clock_in_yet))
            SUPPORT_RESUME -> showSheet(Snack(R.string.clocked_out, Snackbar.LENGTH_SHORT))
            // For OFFSITE_ONSITE the picker edits the shift's start time, otherwise its end time;
            // the picked Calendar's time goes to editTimestamp.
            HOURS_EDIT -> presenter.getWorkshift()?.let { shift ->
                val date = when (shift.status) {
                    HoursStatus.OFFSITE_ONSITE -> shift.startTime
                    else -> shift.endTime
                }
                val calendar = Calendar.getInstance().apply { time = date }
                v.showTimePicker(calendar) { cal ->
                    presenter.editTimestamp(cal.time)
                }
            }
            HELP -> showSupportScreen()
            MAP -> {
                logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "JOB_DETAIL_MAP")
                presenter.openMapIfOnSite()
            }
            // Tags 3, 8, 9, 10 and 11 are plain numbers that set no constant here; each branch
            // logs its own CLICKED value before acting.
            3 -> {
                logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "JOB_DETAIL_ADDRESS")
                presenter.openMapIfOnSite()
            }
            8 -> {
                logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "JOB_DETAIL_CREWCHAT")
                navCrewChat(presenter.getJobId())
            }
            9 -> {
                val number = presenter.getJob()?.supervisorNumber
                // With no supervisor number on the loaded job, the tap does nothing and logs
                // nothing.
                if (number != null) {
                    logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "JOB_DETAIL_CALL_MGR")
                    showSheet(Alert(R.string.alert_call_supervisor) {
                        setPositiveAction(
                            R.string.btn_call
                        ) {
                            dialPhone(number)
                        }
                        setNegativeAction()
                    })
                }
            }
            10 -> {
                logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "JOB_DETAIL_REQ_DAYOFF")
                // Prefills a message with the company and the date of the shift whose index
                // matches this controller's; with no job loaded, a generic text is used.
                presenter.getJob()?.let { job ->
                    showMessage(
                        "I need to request a day off from ${job.companyName} on ${
                            DateFormats.dateWithDay.format(job.shifts.first {
                                it.shift == presenter.getShiftIndex()
                            }.startTime)
                        }.\n\nReason:\n\n"
                    )
                } ?: showMessage("I need to request a day off\n\n")
            }
            11 -> {
                logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "JOB_DETAIL_CANCEL")
                presenter.cancelJob()
            }
        }
    }

    override fun showAlertCard(data: DetailUiAlertCardModel) {
        view?.apply {
            coordinatorLayout?.run {
                setBackgroundColor(data.bgColor)
                // MULTIPLY blends the color into the bar's existing drawable instead of replacing
                // it.
                llClockButtonBar.background.setColorFilter(data.bgColor, PorterDuff.Mode.MULTIPLY)
            }
            cardAlert?.apply {
                visibility = if (data.text != null) View.VISIBLE else View.GONE
                // A cardBgColor of 0 leaves the card's current background unchanged.
                if (data.cardBgColor != 0) {
                    setCardBackgroundColor(data.cardBgColor)
                }
                tvAlert.text = data.text
            }
        }
    }

    override fun showClockIn(data: DetailUiClockInModel) {
        // Terminal-code listening runs only while the model asks for it, and it is stopped
        // otherwise.
        if (data.isTerminalCodeListenerActive) {
            locationRequester.startListening(this)
        } else {
            locationRequester.stopListening()
        }
        view?.apply {
            bClock.apply {
                visibility = if (data.isHidden) View.GONE else View.VISIBLE
                background.setColorFilter(data.bgColor, PorterDuff.Mode.MULTIPLY)
                tag = data.tag
                // The color int -1 is opaque white in ARGB.
                icon = getTintedDrawable(data.icon, -1)

                // Text fitting runs only when the label changes: it starts at 18sp and shrinks by
                // 1px until the text fits the display width minus 144dp. For example, on a
                // 1080px-wide screen at density 3, the limit is 1080 − 432 = 648px, and the size
                // starts at 54px.
                if (text.toString() != data.text) {
                    val maxWidth = (display.width - dpToPx(144))
                    val paint = Paint().apply {
                        typeface = bClock.typeface
                        textSize = spToPxFloat(18)
                    }
                    val bounds = Rect()
                    paint.getTextBounds(data.text, 0, data.text.length, bounds)
                    while (bounds.width() > maxWidth) {
                        paint.textSize--
                        paint.getTextBounds(data.text, 0, data.text.length, bounds)
                    }
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, paint.textSize)
                    text = data.text
                }
            }
        }
    }

    override fun showCurrentScreen(data: DetailUiCurrentScreen) {
        trackScreen(data.currentScreen, "DetailController")
    }

    override fun showHours(data: DetailUiHoursModel) {
        view?.apply {
            cardHours?.run {
                // The card is shown only when items exist; a null list leaves the adapter's old
                // items in place while the card is hidden.
                isVisible = data.items != null
            }
        }
        data.items?.let(hoursAdapter::setItems)
    }

    override fun showJobs(data: DetailUiJobModel) {
        jobAdapter.setItems(data.items)
    }

    override fun showMap(data: DetailUiMapModel) {
        view?.apply {
            // The map image is requested at the full display width and the height from
            // detail_map_height.
            map?.loadMap(data.coords, display.width, getDimensionPixelSize(R.dimen.detail_map_height))
        }
    }

    override fun showProgress(data: DetailUiProgressModel) {
        view?.cardProgress?.apply {
            visibility = if (data.isVisible) View.VISIBLE else View.GONE
            progressBar.progress = data.progress
            tvTotalTime.text = data.totalTime
            // A bold total marks a shift that is currently clocked in.
            tvTotalTime.setTypeface(if (data.isClockedIn) Typeface.DEFAULT_BOLD else Typeface.DEFAULT)
        }
    }

    override fun onLocation(location: Location) {
        // Each fix is emitted into the presenter's location stream.
        presenter.location().onNext(location)
    }

    override fun onQualityChanged(quality: NetworkQualityMonitor.ConnectionQuality, kbps: Double) {
        // Passes no job, so the terminal check is skipped and the result rests on jobLoaded and
        // the current quality.
        updateOfflineBanner(null)
    }

    fun updateOfflineBanner(job: Job?) {
        val quality = NetworkQualityMonitor.currentQuality
        view?.cardOffline?.apply {
            // This first pass shows the card only when there is no connection; the branches below
            // may then override it.
            isVisible = quality == ConnectionQuality.NONE
        }
        // Net effect: hidden for a terminal job or once any job has loaded; otherwise shown
        // exactly when quality is NONE.
        if (job?.isTerminal == true) {
            view?.cardOffline?.apply {
                isVisible = false
            }
        } else if (quality == ConnectionQuality.NONE && !jobLoaded) {
            view?.cardOffline?.apply {
                isVisible = true
            }
        } else if (jobLoaded) {
            view?.cardOffline?.apply {
                isVisible = false
            }
        }
    }

    override fun showJob(job: Job) {
        // The flag is set before updateOfflineBanner so that this call and later quality changes
        // hide the banner.
        jobLoaded = true
        if (job.isTerminal && NetworkQualityMonitor.currentQuality == ConnectionQuality.NONE) {
            view?.cardOffline?.apply {
                isVisible = false
            }
        }
        updateOfflineBanner(job)
    }

    // Decodes the received chirp payload and forwards it to the presenter
    private val locationRequester = ChirpLifecycleListener(startOnAttach = false, dataCallback = { _, it ->
        val answer = it.readShort()
        logEvent(FirebaseEvent.CHIRP)
        presenter.getTerminalCode().onNext(answer.toInt())
    })

    /**
     * Both adapters receive this controller, which means row clicks can land in onClick and be
     * dispatched by their tags.
     */
    private val hoursAdapter = ItemAdapter<ListItem>(this)
    private val jobAdapter = ItemAdapter<ListItem>(this)

    companion object {
        // Keys for the args Bundle that the presenter is built from.
        private const val BUNDLE_JOB_ID = "BUNDLE_JOB_ID"
        private const val BUNDLE_SHIFT = "BUNDLE_SHIFT"
        // View-tag values; clock actions use the 200 range and the map uses 100, so they do not
        // clash with the bare numbers handled in onClick.
        private const val CLOCK_IN = 200
        private const val CLOCK_OUT = 202
        private const val CLOCK_OUT_OR_LUNCH = 201
        private const val LUNCH_START = 203
        private const val LUNCH_END = 204
        private const val SHIFT_END = 205
        private const val CLOCK_OUT_LOCK = 206
        private const val SUPPORT_RESUME = 208
        private const val HOURS_EDIT = 210
        private const val HELP = 209
        private const val MAP = 100
    }

}
