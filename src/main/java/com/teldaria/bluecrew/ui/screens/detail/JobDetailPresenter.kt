/*
 * Runs the job detail screen: clocking in and out, lunch breaks, timestamp edits, cancelling,
 * refreshing and opening the map. subscribeDetails feeds the location, timestamp-edit and
 * terminal-code subjects into a DetailPresenter and sends each emitted model to the view, caching
 * the job and workshift on the way. clock checks permission, GPS state, terminal rules and
 * distance before submitTimesheet sends the timesheet through BlueCrewApi, reloads jobs and
 * timestamps, and then shows a snackbar or the review screen. Network failures and demo users
 * instead save a timestamp locally and fake the refresh spinner with a delayed main-thread post.
 * Most actions do nothing until the details stream has filled the cached job, and every
 * subscription is added to view.disposable.
 */
package com.teldaria.bluecrew.ui.screens.detail

import com.teldaria.bluecrew.ui.base.feedback.Alert as AlertEvent
import com.teldaria.bluecrew.ui.base.feedback.Snack as SnackbarMessage
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Editable
import android.text.InputType
import android.widget.FrameLayout
import androidx.annotation.StringRes
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.ClockType
import com.teldaria.bluecrew.data.enums.ConfirmType
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.enums.FirebaseParam
import com.teldaria.bluecrew.data.enums.HoursStatus
import com.teldaria.bluecrew.data.models.Job
import com.teldaria.bluecrew.data.models.Timesheet
import com.teldaria.bluecrew.data.models.Timestamp
import com.teldaria.bluecrew.data.models.Workshift
import com.teldaria.bluecrew.data.util.SubjectFactory
import com.teldaria.bluecrew.data.util.observeOnMainThread
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.DatabaseHelper
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.isNetworkError
import com.teldaria.bluecrew.domain.chat.logCrashlytics
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.chat.putPrefs
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.domain.exceptions.NetworkException
import com.teldaria.bluecrew.domain.permissions.Permission
import com.teldaria.bluecrew.domain.services.NetworkQualityMonitor
import com.teldaria.bluecrew.domain.services.LocationTracker
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.ui.base.BaseDemoFragment
import com.teldaria.bluecrew.ui.base.feedback.Alert
import com.teldaria.bluecrew.ui.base.feedback.Snack
import com.teldaria.bluecrew.ui.base.extensions.addTo
import com.teldaria.bluecrew.ui.base.extensions.getText
import com.teldaria.bluecrew.ui.base.extensions.layoutInflater
import com.teldaria.bluecrew.ui.base.extensions.getString
import com.teldaria.bluecrew.ui.base.extensions.toCoordinates
import com.teldaria.bluecrew.ui.base.extensions.toLocation
import com.teldaria.bluecrew.ui.base.extensions.updateJob
import com.teldaria.bluecrew.ui.base.extensions.refreshWhileObserving
import com.teldaria.bluecrew.ui.base.extensions.refreshWhileSingle
import com.teldaria.bluecrew.ui.base.widgets.TextInput
import com.teldaria.bluecrew.ui.base.widgets.listeners.TextWatcherListener
import com.crashlytics.android.Crashlytics
import io.reactivex.BackpressureStrategy
import io.reactivex.subjects.BehaviorSubject
import java.util.Date
import java.util.concurrent.TimeUnit

@Suppress("ReturnCount")
class JobDetailPresenter(
    controller: DetailController,
    private val jobId: String,
    private val shiftIndex: Int,
) : BaseDemoFragment(), DetailContract.DetailPresenter {

    /**
     * The controller must also implement DetailContract.DetailView, or this cast throws
     * ClassCastException at construction; every UI call in this class goes through this reference.
     */
    private val view = controller as DetailContract.DetailView

    override val screenView get() = view

    /**
     * Seeded with the tracker's last fix, or with the user's address converted to a Location when
     * there is none, so the details stream always starts with a value; the subject is built on
     * first access.
     */
    private val location: BehaviorSubject<Location> by lazy {
        SubjectFactory.createDefaultSubject(
            LocationTracker.lastLocation ?: user.address.toLocation()
        )
    }
    /**
     * Starts as false and receives true after each timestamp edit, so the details stream can react
     * to edits.
     */
    private val timestampEdit = SubjectFactory.createDefaultSubject(false)
    /**
     * Latest terminal verification code, where -1 means none; clock reads its current value
     * directly, while the details stream turns stale codes back into -1.
     */
    private val terminalCode = SubjectFactory.createDefaultSubject(-1)

    /**
     * Written only from DetailJobModel emissions in subscribeDetails.
     */
    private var job: Job? = null
    private var workshift: Workshift? = null

    /**
     * status is the label logged to Crashlytics and Firebase; msgId 0 means the location passes
     * and no sheet is shown, while titleId, negativeButtonId and helpMsg only shape that sheet.
     */
    private data class GpsMsg(val status: String, val msgId: Int, val titleId: Int = 0, val negativeButtonId: Int = 0, val helpMsg: String? = null)

    fun detailView() = view

    fun getJob() = job

    fun getJobId() = jobId

    fun getShiftIndex() = shiftIndex

    fun getTerminalCode() = terminalCode

    fun getWorkshift() = workshift

    /**
     * Explains a denied location permission and offers three choices. Allow requests the
     * permission again with a no-op callback, so granting it here does not resume the clock action
     * that prompted the sheet.
     */
    fun showPermissionDenied() {
        view.showSheet(
            AlertEvent(
                R.string.alert_perm_location_deny_msg,
                R.string.alert_perm_location_deny_title
            ) {
                setNeutralAction(R.string.btn_settings) {
                    // Opens this app's system details page, using a package URI built from the
                    // context's package name.
                    view.navSettings(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.packageName ?: "com.example.app", null)
                    )
                }
                setNegativeAction(R.string.btn_deny) {
                    logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "REFUSE_GPS")
                }
                setPositiveAction(R.string.btn_allow) {
                    view.requestPermissions(arrayOf(Permission.ACCESS_FINE_LOCATION)) {
                        //no-op
                    }
                }
            }
        )
    }

    /**
     * Cancels by one of three paths: non-standby jobs go to a confirmation screen, demo standby
     * jobs are deleted from the local store, and other standby jobs are cancelled through the API.
     * It returns early while isRefreshing() reports true or before the job and workshift are
     * cached.
     */
    fun cancelJob() {
        if (isRefreshing()) return
        val job = job ?: return
        val workshift = workshift ?: return
        if (!job.isStandby) {
            // The confirmation screen gets the shift start time; null is passed for the third
            // argument.
            view.navConfirm(ConfirmType.CANCEL, jobId, null, workshift.startTime)
            return
        }
        if (user.isDemo) {
            // The demo job is removed locally, then navigation runs 300 ms later on the main
            // looper; the try block keeps a failing navSchedule inside the posted callback and
            // reports it to Crashlytics when reportNonNetworkError returns true.
            DatabaseHelper.runTransaction { jobStore().deleteJob(jobId) }
            Handler(Looper.getMainLooper()).postDelayed({
                try {
                    view.navSchedule()
                } catch (e: Exception) {
                    if (e.reportNonNetworkError()) {
                        Crashlytics.logException(e.fillInStackTrace())
                    }
                }
            }, 300)
            return
        }
        // The refresh indicator is shown while the call runs and the schedule opens on success;
        // errors are only logged, with no message to the user.
        BlueCrewApi.cancelJob(database, jobId, false, false, null)
            .refreshWhileObserving {
                view.refreshLayout
            }
            .observeOnMainThread()
            .subscribe(
                {
                    view.navSchedule()
                }, { error ->
                    if (error.reportNonNetworkError()) {
                        Crashlytics.logException(error.fillInStackTrace())
                    }
                }
            ).addTo(view.disposable)
    }

    /**
     * Every clock action starts with a location permission request, and all the checks run inside
     * its callback, so a denial shows the explanation sheet and nothing is submitted.
     */
    fun clock(type: ClockType) {
        view.requestPermissions(arrayOf(Permission.ACCESS_FINE_LOCATION)) { permitted ->
            if (!permitted) {
                showPermissionDenied()
                return@requestPermissions
            }

            val job = job ?: return@requestPermissions
            val location = LocationTracker.lastLocation
            val code = terminalCode.value
            // The timesheet is built before the GPS check, using zeros for any missing location
            // field and -1 for a null terminal code.
            val timesheet = Timesheet(
                accuracy = location?.accuracy ?: 0f,
                date = Date(),
                jobId = jobId,
                lastUpdateAt = location?.time ?: 0,
                latitude = location?.latitude ?: 0.0,
                longitude = location?.longitude ?: 0.0,
                shift = shiftIndex,
                type = type,
                userId = user.externalId,
                code = code ?: -1
            )
            val coordinates = location?.toCoordinates()
            // The value is -1f when there is no location, but that case never reaches the radius
            // check, because the GPS check and the null return below stop a missing location
            // first.
            val distanceFromJob = if (location != null && coordinates != null) coordinates.distanceTo(job.address.latitude, job.address.longitude) else -1f
            if (!isGpsValid(location, type)) return@requestPermissions
            // isGpsValid already returns false for a null location; this return lets location be
            // used as non-null from here on.
            location ?: return@requestPermissions
            // Terminal jobs skip the clock-radius check entirely and instead need a connection and
            // a verification code.
            if (job.isTerminal) {
                if (NetworkQualityMonitor.currentQuality == NetworkQualityMonitor.ConnectionQuality.NONE) {
                    view.showError(R.string.alert_offline_terminal_msg, R.string.alert_offline_terminal_title, Throwable())
                    return@requestPermissions
                }

                logClock(type, location, distanceFromJob)
                // Any positive stored code is sent at once; -1 (none or stale) or 0 opens the code
                // dialog first.
                if (timesheet.code > 0) {
                    submitTimesheet(timesheet)
                    return@requestPermissions
                }

                showVerificationDialog(timesheet, R.string.alert_verification_code)
                return@requestPermissions
            }

            // Example: with clockRadius 100 and a computed distance of 250, the not-on-site sheet
            // appears and nothing is submitted unless the user confirms.
            if (distanceFromJob > job.clockRadius) {
                // LOCATION_AGE is in seconds because Location.time is in epoch milliseconds, so a
                // fix taken 12,000 ms ago logs 12.
                logEvent(
                    FirebaseEvent.CLOCK_WARNING,
                    FirebaseParam.WARNING to "TOO_FAR_FROM_JOB",
                    FirebaseParam.DISTANCE_FROM_JOB to distanceFromJob,
                    FirebaseParam.LOCATION_ACCURACY to location.accuracy,
                    FirebaseParam.LOCATION_AGE to (System.currentTimeMillis() - location.time) / 1000
                )
                view.showSheet(
                    AlertEvent(messageId = R.string.alert_not_on_site) {
                        setNeutralAction(R.string.btn_refresh) {
                            // Refresh only asks the tracker for a new location and spins the
                            // indicator for 5 seconds; it does not resubmit, so the user has to
                            // clock again.
                            LocationTracker.updateLocationRequest(true)
                            val layout = view.refreshLayout
                            layout?.isRefreshing = true
                            Handler(Looper.getMainLooper()).postDelayed({
                                layout?.isRefreshing = false
                            }, 5000)
                        }

                        setNegativeAction()
                        // Yes submits the timesheet built earlier, including the location that was
                        // judged too far away.
                        setPositiveAction(R.string.btn_yes) {
                            if (job.isTerminal && terminalCode.value == -1) {
                                showVerificationDialog(timesheet, R.string.alert_verification_code)
                                return@setPositiveAction
                            }

                            submitTimesheet(timesheet)
                        }
                    }
                )
                return@requestPermissions
            }

            // Within the radius, the clock is logged and submitted without asking the user.
            logClock(type, location, distanceFromJob)
            submitTimesheet(timesheet)
        }
    }

    /**
     * The edited field is chosen from the shift status: OFFSITE_ONSITE edits the clock-in time,
     * and any other status edits the clock-out. The timesheet is marked as user input and carries
     * the chosen date instead of now.
     */
    fun editTimestamp(updatedTime: Date) {
        val workshift = workshift ?: return
        val location = LocationTracker.lastLocation
        val timesheet = Timesheet(
            accuracy = location?.accuracy ?: 0f,
            date = updatedTime,
            jobId = jobId,
            lastUpdateAt = location?.time ?: 0,
            latitude = location?.latitude ?: 0.0,
            longitude = location?.longitude ?: 0.0,
            shift = shiftIndex,
            type = if (workshift.status == HoursStatus.OFFSITE_ONSITE) ClockType.SHIFT_START else ClockType.SHIFT_END,
            userId =  user.externalId,
            isUserInput = true
        )
        // Emitted before both the demo and live paths, so the details stream hears of the edit
        // even if the request later fails.
        timestampEdit.onNext(true)

        if (user.isDemo) {
            DatabaseHelper.runTransaction {
                // Demo: the shift at shiftIndex is rewritten in the local store, replacing only
                // the clock field that matches the type and setting the status to ONSITE_ONSITE.
                jobStore().updateJob(jobId) { job ->
                    val updated = job.shifts.toMutableList()
                    updated[shiftIndex] = workshift.copy(
                        clockIn = if (timesheet.type == ClockType.SHIFT_START) timesheet.date else workshift.clockIn,
                        clockOut = if (timesheet.type == ClockType.SHIFT_END) timesheet.date else workshift.clockOut,
                        status = HoursStatus.ONSITE_ONSITE
                    )
                    return@updateJob job.copy(
                        shifts = updated
                    )
                }
            }
            return
        }

        // Live: the edit is sent, then jobs and timestamps are reloaded, and a snackbar without
        // undo is shown only after that reload succeeds.
        BlueCrewApi.clockTimesheet(timesheet)
            .observeOnMainThread()
            .refreshWhileObserving { view.refreshLayout }
            .flatMapSingleElement { refreshJob() }
            .observeOnMainThread()
            .subscribe({
                showSnackbar(timesheet, R.string.snack_timestamp_edited, false)
            }, { error ->
                if (error.reportNonNetworkError()) {
                    Crashlytics.logException(error.fillInStackTrace())
                }
            })
            .addTo(view.disposable)
    }

    /**
     * Opens navigation to the job address, except for standby jobs and applications.
     */
    fun openMapIfOnSite() {
        val job = job ?: return
        if (job.isStandby || job.isApplication) return
        view.navigateToAddress(job.address)
    }

    fun location(): BehaviorSubject<Location> = location

    fun refresh() {
        // Demo users only see the indicator spin for 400 ms; nothing is reloaded.
        if (user.isDemo) {
            val layout = view.refreshLayout
            layout?.isRefreshing = true
            Handler(Looper.getMainLooper()).postDelayed({
                layout?.isRefreshing = false
            }, 400)
            return
        }

        // Start time for the refresh duration, which is logged in milliseconds once the reload
        // succeeds.
        val start = System.currentTimeMillis()
        refreshJob()
            .refreshWhileSingle { view.refreshLayout }
            .observeOnMainThread()
            .subscribe({
                logEvent(FirebaseEvent.REFRESH, FirebaseParam.SCREEN to "JOB_DETAILS", FirebaseParam.DURATION to System.currentTimeMillis() - start)
            }, { error ->
                if (error.reportNonNetworkError()) {
                    Crashlytics.logException(error.fillInStackTrace())
                }
            })
            .addTo(view.disposable)
    }

    /**
     * Streams location, timestamp edits and terminal code through DetailPresenter. timeInterval
     * measures the gap since the previous distinct code, so a code arriving more than 90 s after
     * the last change maps to -1. DetailData also caches job and workshift, which the clock,
     * cancel and submit paths return early without.
     */
    fun subscribeDetails() {
        // A terminal code older than 90 seconds counts as missing
        val clockSourceFlowable = terminalCode.toFlowable(BackpressureStrategy.LATEST)
            .distinctUntilChanged()
            .timeInterval(TimeUnit.SECONDS)
            .map { if (it.time() > 90) -1 else it.value() }

        // A new DetailPresenter is built on each call. Each emission is a list of models, and
        // flatMapIterable hands them to the when block one at a time, in list order.
        DetailPresenter(view, jobId, shiftIndex)
            .observeDetails(
                locFlowable = location.toFlowable(BackpressureStrategy.LATEST),
                timestampEditFlowable = timestampEdit.toFlowable(BackpressureStrategy.LATEST),
                terminalCodeFlowable = clockSourceFlowable
            )
            .flatMapIterable { it }
            .observeOnMainThread()
            .subscribe(
                {
                    when (it) {
                        is DetailJobModel -> {
                            job = it.job
                            workshift = it.ws
                            // Only terminal jobs are passed to showJob; other jobs just update the
                            // cached fields.
                            if (it.job.isTerminal) {
                                view.showJob(it.job)
                            }
                        }
                        is DetailUiClockInModel -> view.showClockIn(it)
                        is DetailUiHoursModel -> view.showHours(it)
                        is DetailUiMapModel -> view.showMap(it)
                        is DetailUiProgressModel -> view.showProgress(it)
                        is DetailUiCurrentScreen -> view.showCurrentScreen(it)
                        is DetailUiAlertCardModel -> view.showAlertCard(it)
                        is DetailUiJobModel -> view.showJobs(it)
                    }
                }, { error ->
                    if (error.reportNonNetworkError()) {
                        Crashlytics.logException(error.fillInStackTrace())
                    }
                }
            )
            .addTo(view.disposable)
    }

    /**
     * Demo users skip this. The success callback is empty, so only errors are handled here.
     */
    fun loadTimestamps() {
        if (user.isDemo) return
        BlueCrewApi.getTimestamps(database, jobId, shiftIndex, user.externalId)
            .subscribe({
            }, { error ->
                if (error.reportNonNetworkError()) {
                    Crashlytics.logException(error.fillInStackTrace())
                }
            })
            .addTo(view.disposable)
    }

    /**
     * Decides whether the location is good enough to clock with, showing a warning sheet when it
     * is not. Example: GPS off and network on gives status NETWORK with msgId 0, so it returns
     * true and no sheet is shown.
     */
    private fun isGpsValid(location: Location?, type: ClockType): Boolean {
        // The stored preference bypasses every provider check, but only when a location exists.
        if (location != null && prefs.getBoolean("IGNORE_LOCATION_MODE", false)) return true

        val lm = view.locationManager
        // Branch order matters: a mocked location is rejected even when GPS is on, and the passive
        // provider is only checked when both GPS and network are off.
        val msg = when {
            location == null -> GpsMsg(
                "NULL",
                R.string.alert_gps_null_msg,
                R.string.alert_gps_null_title,
                helpMsg = gpsHelpMessage(type)
            )
            location.isFromMockProvider -> GpsMsg("MOCKED", R.string.alert_mock_gps_warning, R.string.alert_mock_gps_warning_title)
            lm?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true -> GpsMsg("GPS", 0)
            lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) -> GpsMsg("NETWORK", 0)
            // The passive-only sheet is the only one that gets a cancel button.
            lm?.isProviderEnabled(LocationManager.PASSIVE_PROVIDER) == true -> GpsMsg("PASSIVE", R.string.alert_location_passive_msg, R.string.alert_location_low_accuracy_title, android.R.string.cancel)
            else -> GpsMsg("OFF", R.string.alert_location_off_msg, R.string.alert_location_low_accuracy_title)
        }
        logCrashlytics("checkGpsValid location status: ${msg.status}")
        if (msg.msgId != 0) {
            view.showSheet(
                AlertEvent(msg.msgId, msg.titleId) {
                    // Only the null-location message carries help text, so only that sheet gets a
                    // Help button.
                    msg.helpMsg?.let {
                        setNeutralAction(R.string.btn_help) {
                            view.showMessage(msg.helpMsg)
                        }
                    }

                    when (msg.negativeButtonId) {
                        0 -> Unit
                        // A negative button with the btn_later id stores IGNORE_LOCATION_MODE,
                        // which makes later checks with a location pass at once.
                        R.string.btn_later -> setNegativeAction(msg.negativeButtonId) {
                            prefs.putPrefs("IGNORE_LOCATION_MODE" to true)
                        }
                        else -> setNegativeAction(msg.negativeButtonId)
                    }

                    setPositiveAction(R.string.btn_gps) {
                        view.navSettings(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    }
                }
            )
            // The Firebase warning is logged only when a sheet is shown, while the Crashlytics
            // status line is written on every check.
            logEvent(FirebaseEvent.CLOCK_WARNING, FirebaseParam.WARNING to "GPS_${msg.status}")
        }
        // True only for the GPS and NETWORK cases; the preference bypass returns earlier.
        return msg.msgId == 0
    }

    /**
     * Builds the help text for the null-location sheet. Example: LUNCH_END with no company name
     * gives "clocking in from lunch at my job".
     */
    private fun gpsHelpMessage(type: ClockType): String {
        val clock = when (type) {
            ClockType.SHIFT_START -> "in"
            ClockType.LUNCH_START -> "out for lunch"
            ClockType.LUNCH_END -> "in from lunch"
            ClockType.SHIFT_END -> "out"
        }
        val company = job?.companyName ?: "my job"
        return "I'm having difficulty clocking $clock at $company. The app is saying my GPS isn't enabled."
    }

    /**
     * Logs a successful clock attempt with its distance, accuracy and location age in seconds; it
     * runs before the submit, so failed submissions are logged too.
     */
    private fun logClock(type: ClockType, location: Location, distanceFromJob: Float) {
        logEvent(
            FirebaseEvent.CLOCK,
            FirebaseParam.SCREEN to "JOB_DETAILS",
            FirebaseParam.CLOCK_TYPE to type.name,
            FirebaseParam.DISTANCE_FROM_JOB to distanceFromJob,
            FirebaseParam.LOCATION_ACCURACY to location.accuracy,
            FirebaseParam.LOCATION_AGE to (System.currentTimeMillis() - location.time) / 1000
        )
    }

    /**
     * Asks for a terminal verification code and submits the timesheet with it. errorMsg is used as
     * the title, so after a rejection the same dialog shows the reason.
     */
    private fun showVerificationDialog(timesheet: Timesheet, @StringRes errorMsg: Int) {
        view.showSheet(
            AlertEvent(titleId = errorMsg) {
                val dialog = context.layoutInflater.inflate(R.layout.dialog_input, null) as FrameLayout
                setView(dialog)

                val input = dialog.findViewById<TextInput>(ViewIds.dialogTextInput)
                input.hint = input.getString(R.string.hint_code)
                input.editText.inputType = InputType.TYPE_CLASS_NUMBER
                input.editText?.addTextChangedListener(object : TextWatcherListener {
                    override fun afterTextChanged(s: Editable?) {
                        // Digits are counted after filtering: "1234" enables the button, while
                        // "123" or "12345" disable it.
                        setPositiveEnabled((s?.toString() ?: "").filter { it.isDigit() }.length == 4)
                    }
                })

                setPositiveEnabled(false)
                setNeutralAction(R.string.btn_help) {
                    val companyName = job?.companyName ?: "{company}"
                    view.showMessage("I'm having difficulty with verification codes on a Terminal job at $companyName.\n\n")
                }

                setNegativeAction()
                setPositiveAction {
                    // The entered code replaces the one in the timesheet; if the server rejects
                    // it, submitTimesheet's error handling opens this dialog again with a more
                    // specific title.
                    submitTimesheet(timesheet.copy(code = input.getText().toInt()))
                }
            }
        )
    }

    /**
     * Sends a clock timesheet and shows the result. A null cached job or company name stops it
     * silently. Demo users go straight to the local save, while live users go through the API with
     * a local fallback for network errors.
     */
    private fun submitTimesheet(timesheet: Timesheet) {
        val job = job ?: return
        val companyName = job.companyName ?: return
        if (user.isDemo) {
            submitTimesheetWithStatus(timesheet, companyName)
            return
        }

        // Set in doOnSuccess and read only in the final success callback, after the reload has
        // finished; it stays false if the clock call fails.
        var promptRating = false
        BlueCrewApi.clockTimesheet(timesheet)
            .observeOnMainThread()
            .refreshWhileObserving { view.refreshLayout }
            .doOnSuccess { promptRating = it.promptRating }
            .doOnError {
                // doOnError handles the user-facing reaction, and the error still reaches the
                // subscriber's error callback afterwards.
                if (it.reportNonNetworkError()) {
                    Crashlytics.logException(it.fillInStackTrace())
                }
                // A network failure is saved locally and reported like a successful clock, not as
                // an error.
                if (it.isNetworkError()) {
                    submitTimesheetWithStatus(timesheet, companyName)
                    return@doOnError
                }
                val code = (it as? NetworkException)?.reason ?: ""
                // Reasons containing VERIFICATION reopen the code dialog with a matching title,
                // and unknown verification reasons get the invalid-code text. Any other error
                // shows a type-specific message with a retry that resubmits the same timesheet.
                if (code.contains("VERIFICATION")) {
                    val errorMessage = when (code) {
                        "ER_VERIFICATION_CODE_REQUIRED" -> R.string.alert_verification_required
                        "ER_VERIFICATION_CODE_EXPIRED" -> R.string.alert_verification_expired
                        else -> R.string.alert_verification_invalid
                    }
                    showVerificationDialog(timesheet, errorMessage)
                    return@doOnError
                }

                val clockErrorMessage = when (timesheet.type) {
                    ClockType.SHIFT_START -> R.string.alert_error_shift_start
                    ClockType.LUNCH_START -> R.string.alert_error_lunch_start
                    ClockType.LUNCH_END -> R.string.alert_error_lunch_end
                    else -> R.string.alert_error_shift_end
                }

                view.showError(clockErrorMessage, error = it, onRetry = {
                    submitTimesheet(timesheet)
                })
            }
            .flatMapSingleElement { refreshJob() }
            .observeOnMainThread()
            .subscribe(
                {
                    // Runs only after both the clock call and the reload succeed.
                    if (promptRating) {
                        view.navigateToReviewShift(jobId, companyName)
                    } else {
                        showClockResult(timesheet)
                    }
                }, { error ->
                    if (error.reportNonNetworkError()) {
                        Crashlytics.logException(error.fillInStackTrace())
                    }
                }
            )
            .addTo(view.disposable)
    }

    /**
     * Records the clock as a local Timestamp, spins the indicator for 150 ms, then shows the
     * outcome. Demo users and live users after a network error both reach this path.
     */
    private fun submitTimesheetWithStatus(timesheet: Timesheet, companyName: String) {
        DatabaseHelper.runTransaction {
            timestampStore().saveTimestamp(Timestamp(timesheet.date, timesheet.jobId, timesheet.shift, timesheet.type))
        }

        val layout = view.refreshLayout
        layout?.isRefreshing = true
        Handler(Looper.getMainLooper()).postDelayed({
            layout?.isRefreshing = false
            try {
                // Demo shift ends open the review screen; everything else gets the result
                // snackbar.
                if (user.isDemo && timesheet.type == ClockType.SHIFT_END) {
                    view.navigateToReviewShift(jobId, companyName)
                } else {
                    showClockResult(timesheet)
                }
            } catch (e: Exception) {
                if (e.reportNonNetworkError()) {
                    Crashlytics.logException(e.fillInStackTrace())
                }
            }
        }, 150)
        // Live users reach this only after a network error, and clockLater is then called on the
        // timesheet.
        if (!user.isDemo) {
            timesheet.clockLater()
        }
    }

    /**
     * Reloads scheduled jobs and then this shift's timestamps in sequence; the result is whatever
     * the timestamps call emits.
     */
    private fun refreshJob() = BlueCrewApi.getScheduledJobs(database, user.externalId)
        .flatMap { BlueCrewApi.getTimestamps(database, jobId, shiftIndex, user.externalId) }

    /**
     * Maps the clock type to its message; only a lunch start gets an undo action.
     */
    private fun showClockResult(timesheet: Timesheet) {
        val message = when (timesheet.type) {
            ClockType.SHIFT_START -> R.string.clocked_in
            ClockType.LUNCH_START -> R.string.snack_lunch_start
            ClockType.LUNCH_END -> R.string.snack_lunch_end
            else -> R.string.clocked_out
        }
        showSnackbar(timesheet, message, timesheet.type == ClockType.LUNCH_START)
    }

    private fun showSnackbar(timesheet: Timesheet, message: Int, undoable: Boolean) {
        view.showSheet(
            SnackbarMessage(message) {
                if (undoable) {
                    setAction(R.string.btn_undo) {
                        // Undo ends the lunch by submitting LUNCH_END at the current time through
                        // the full submit path, not by deleting the start.
                        submitTimesheet(timesheet.copy(date = Date(), type = ClockType.LUNCH_END))
                    }
                }
            }
        )
    }
}
