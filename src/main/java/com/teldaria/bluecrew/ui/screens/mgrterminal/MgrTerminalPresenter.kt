/*
 * Presenter for the manager terminal: startObserving joins today's workshifts, jobs, workers,
 * timestamps and the chosen sort into the workforce list, and starts a one-second tick that
 * renders the clock and the code countdown. Taps clock workers through the API, or in demo mode
 * into the local database, and the password dialog leaves terminal mode. code, codeExpiresAt and
 * fetchingCode are shared by tick and fetchCode. Every subscription is added to
 * screenView.disposable, so disposing it stops all of them.
 */
package com.teldaria.bluecrew.ui.screens.mgrterminal

import android.text.InputType
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.ClockType
import com.teldaria.bluecrew.data.enums.WorkerSortType
import com.teldaria.bluecrew.data.models.Day
import com.teldaria.bluecrew.data.models.MgrTimestamp
import com.teldaria.bluecrew.data.util.SubjectFactory
import com.teldaria.bluecrew.data.util.formatDate
import com.teldaria.bluecrew.data.util.formatTime
import com.teldaria.bluecrew.data.util.observeOnMainThread
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.DatabaseHelper
import com.teldaria.bluecrew.domain.chat.getColor
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.removePrefs
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.ui.base.BaseDemoFragment
import com.teldaria.bluecrew.ui.base.dialog.ButtonDialogBuilder
import com.teldaria.bluecrew.ui.base.extensions.addTo
import com.teldaria.bluecrew.ui.base.extensions.getText
import com.teldaria.bluecrew.ui.base.extensions.refreshWhileSingle
import com.teldaria.bluecrew.ui.base.feedback.Alert
import com.teldaria.bluecrew.ui.base.feedback.Snack
import com.teldaria.bluecrew.ui.base.widgets.TextInput
import com.teldaria.bluecrew.ui.screens.mgrterminal.items.MgrTerminalItem
import com.crashlytics.android.Crashlytics
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.Flowables
import io.reactivex.subjects.BehaviorSubject
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Feeds the terminal: today's roster from the database, and the verification code with its
 * countdown from company/getTerminalCode, fetched again once the code has expired.
 */
class MgrTerminalPresenter(controller: MgrTerminalController) : BaseDemoFragment(), MgrTerminalContract.Presenter {

    /**
     * The cast throws ClassCastException at construction if the controller does not implement the
     * View contract.
     */
    override val screenView = controller as MgrTerminalContract.View

    /**
     * Calling onNext with another sort re-emits the combined list with the new order, since the
     * sort is one of the combineLatest sources.
     */
    val sortType: BehaviorSubject<WorkerSortType> = SubjectFactory.createDefaultSubject(WorkerSortType.NAME_ASC)

    private var code = 0
    private var codeExpiresAt: Date? = null
    private var fetchingCode = false

    fun startObserving() {
        val today = Day().dateRange
        // combineLatest waits until every source has emitted once, then re-renders on any change;
        // LATEST keeps only the newest sort if the combiner falls behind.
        Flowables.combineLatest(
            database.mgrWorkshiftStore().observeWorkshifts(today.start, today.endInclusive),
            database.mgrJobStore().observeJobs(),
            database.mgrWorkerStore().observeWorkers(),
            database.mgrTimestampStore().observeTimestamps(),
            sortType.toFlowable(BackpressureStrategy.LATEST)
        ) { workshifts, jobs, workers, timestamps, sort ->
            WorkerTerminalItems(workshifts, jobs, workers, timestamps).sortedItems(sort).sorted()
        }
            .observeOnMainThread()
            .subscribe({ screenView.renderWorkforce(it) }, ErrorLogger)
            .addTo(screenView.disposable)

        // Clock and countdown tick once a second.
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .observeOnMainThread()
            .subscribe({ tick() }, ErrorLogger)
            .addTo(screenView.disposable)
    }

    fun refreshJobs() {
        if (user.isDemo) {
            screenView.refreshLayout?.isRefreshing = false
            return
        }
        // The success value is ignored; the list on screen changes only through the database
        // streams set up in startObserving.
        BlueCrewApi.getCompanyJobs(database, user.companyId)
            .refreshWhileSingle { screenView.refreshLayout }
            .subscribe({ }, ErrorLogger)
            .addTo(screenView.disposable)
    }

    /**
     * A tap on a tile clocks that worker at the terminal: in when out, out when in, and back
     * from lunch when on lunch.
     */
    fun onWorkerClick(item: MgrTerminalItem) {
        // Example: SHIFT_START or LUNCH_END gives SHIFT_END, LUNCH_START gives LUNCH_END, and
        // anything else, SHIFT_END included, gives SHIFT_START.
        val type = when (item.clockType) {
            ClockType.SHIFT_START, ClockType.LUNCH_END -> ClockType.SHIFT_END
            ClockType.LUNCH_START -> ClockType.LUNCH_END
            else -> ClockType.SHIFT_START
        }
        if (user.isDemo) {
            // Demo mode only saves a local timestamp; the timestamp stream in startObserving then
            // re-renders the tiles.
            DatabaseHelper.runTransaction {
                mgrTimestampStore().saveTimestamp(
                    MgrTimestamp(System.nanoTime().hashCode(), Date(), item.jobId, true, item.shift, type, item.workerId)
                )
            }
            return
        }
        // ignoreElement drops the clock response, and andThen refetches jobs only after the clock
        // call succeeds; a failed clock skips the refetch and goes to ErrorLogger.
        BlueCrewApi.clockJob(item.jobExternalId, item.shift, item.workerExternalId, type)
            .ignoreElement()
            .andThen(BlueCrewApi.getCompanyJobs(database, user.companyId))
            .refreshWhileSingle { screenView.refreshLayout }
            .subscribe({ }, ErrorLogger)
            .addTo(screenView.disposable)
    }

    /**
     * Terminal mode is left only with the manager's password.
     */
    fun showPasswordDialog() {
        screenView.showSheet(Alert(R.string.invalid_password, 0, ::buildPasswordDialog))
    }

    private fun buildPasswordDialog(builder: ButtonDialogBuilder) {
        val dialog = LayoutInflater.from(builder.context).inflate(R.layout.dialog_input, null) as FrameLayout
        builder.setView(dialog)
        val input = dialog.findViewById<TextInput>(R.id.dialogTextInput)
        input.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        builder.setNegativeAction()
        // Demo mode leaves without a check; otherwise the typed text is checked by logging in with
        // the stored email, and any error, network errors included, shows the incorrect-password
        // snack.
        builder.setPositiveAction {
            if (user.isDemo) leaveTerminal()
            else BlueCrewApi.login(user.email, input.getText())
                .subscribe({ leaveTerminal() }, {
                    screenView.showSheet(Snack(R.string.snack_login_incorrect_password))
                })
                .addTo(screenView.disposable)
        }
    }

    private fun leaveTerminal() {
        prefs.removePrefs("SAVED_TERMINAL")
        screenView.navSchedule()
    }

    private fun tick() {
        val now = Date()
        // Whole seconds left, truncated: an expiry 30.5 s ahead gives 30, a past expiry gives 0
        // after coercion, and no code yet also gives 0, which triggers a fetch.
        val remaining = codeExpiresAt?.let { ((it.time - now.time) / 1000).toInt().coerceAtLeast(0) } ?: 0
        // While remaining stays 0 this runs every second, relying on fetchCode's flag to avoid
        // overlapping requests.
        if (remaining == 0) fetchCode()
        screenView.renderUiModel(
            MgrTerminalUiModel(remaining, getColor(R.color.accent_500), now.formatDate(), now.formatTime(), code, codeExpiresAt)
        )
    }

    private fun fetchCode() {
        // In demo mode nothing is fetched, so code stays 0 and the countdown stays at 0.
        if (fetchingCode || user.isDemo) return
        fetchingCode = true
        // doFinally clears the flag after either success or error, so a later tick can retry; on
        // error the old code and expiry stay in place.
        BlueCrewApi.getVerificationCode()
            .observeOnMainThread()
            .doFinally { fetchingCode = false }
            .subscribe({
                code = it.code
                codeExpiresAt = it.expires
            }, ErrorLogger)
            .addTo(screenView.disposable)
    }

    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            // Only errors that reportNonNetworkError accepts reach Crashlytics; fillInStackTrace
            // replaces the trace with the stack at this call before logging.
            if (e.reportNonNetworkError()) Crashlytics.logException(e.fillInStackTrace())
        }
    }
}
