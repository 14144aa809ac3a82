/*
 * Drives a job detail screen: it watches one job in the local database, builds its list items
 * (with a live countdown for VIP jobs), and handles accept, reject and review votes. loadJob
 * passes every emitted job to updateJob, which on the first non-null job checks whether the job is
 * filled and fetches its reviews. isFilled and isScrolledToBottom both redraw the accept button
 * through updateButtons whenever they change. Accepting runs from onAcceptClicked through an
 * optional requirements checklist and acceptJob to handleAcceptResult, which picks a confirmation
 * or alert and then keeps, updates or deletes the stored job. Demo users skip the network calls,
 * and every subscription is added to controller.disposable.
 */
package com.teldaria.bluecrew.ui.screens.recommended

import com.teldaria.bluecrew.ui.base.feedback.Alert as AlertEvent
import com.teldaria.bluecrew.ui.base.feedback.Snack as SnackbarMessage
import android.os.Handler
import android.os.Looper
import androidx.annotation.StringRes
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.ConfirmType
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.enums.FirebaseParam
import com.teldaria.bluecrew.data.models.Job
import com.teldaria.bluecrew.data.util.observeOnMainThread
import com.teldaria.bluecrew.domain.DatabaseHelper
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.chat.getColor
import com.teldaria.bluecrew.domain.chat.getString
import com.teldaria.bluecrew.domain.chat.getStringArray
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.ui.base.BaseDemoFragment
import com.teldaria.bluecrew.ui.base.dialog.SpannableBuilder
import com.teldaria.bluecrew.ui.base.feedback.Alert
import com.teldaria.bluecrew.ui.base.feedback.Snack
import com.teldaria.bluecrew.ui.base.extensions.addTo
import com.teldaria.bluecrew.ui.base.extensions.refreshWhileObserving
import com.teldaria.bluecrew.ui.base.extensions.refreshWhileSingle
import com.teldaria.bluecrew.ui.base.extensions.updateJob
import com.teldaria.bluecrew.ui.base.extensions.updateReview
import com.teldaria.bluecrew.ui.base.items.ReviewItem
import com.crashlytics.android.Crashlytics
import io.reactivex.Flowable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function3
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

class RecommendedPresenter(controller: RecommendedController,
                           val jobId: String) : BaseDemoFragment(), RecommendedContract.RecommendedPresenter {
    override val screenView get() = controller
    /**
     * The constructor argument cast to the view contract, and screenView returns the same object.
     * A controller that does not implement RecommendedView makes the cast throw ClassCastException
     * at construction.
     */
    private val controller: RecommendedContract.RecommendedView = controller as RecommendedContract.RecommendedView

    /**
     * Stays null until the first database emission and is only replaced by updateJob.
     */
    var job: Job? = null
        private set

    /**
     * Only an actual change triggers updateButtons, so assigning the same value again does nothing
     * here. checkJobStatus also calls updateButtons directly, so the button is redrawn even when
     * the value stays the same.
     */
    private var isFilled by Delegates.observable(false) { _, oldValue, newValue ->
        if (oldValue != newValue) updateButtons()
    }

    /**
     * Writable from outside this class. It gates accepting in onAcceptClicked and turns the accept
     * button from grey to its colour.
     */
    var isScrolledToBottom by Delegates.observable(false) { _, oldValue, newValue ->
        if (oldValue != newValue) updateButtons()
    }

    private fun updateJob(job: Job?) {
        // noJob is read before the field is overwritten, so the status check and review loading
        // run only when the job goes from null to non-null. Later database emissions just replace
        // the job and move the map, which gets null coordinates if the job or its address is null.
        val noJob = this.job == null
        this.job = job
        if (job != null && noJob) {
            checkJobStatus(job)
            loadReviews(job)
        }
        controller.showMap(this.job?.address?.coordinates)
    }

    fun onAcceptClicked() {
        // The event is logged before the refresh guard, so taps during a refresh are still
        // counted. A filled job logs the standby join even when it is also an application.
        logEvent(when {
            isFilled -> FirebaseEvent.JOB_JOIN_STANDBY
            job?.isApplication == true -> FirebaseEvent.JOB_APPLY
            else -> FirebaseEvent.JOB_ACCEPT
        })

        if (isRefreshing()) return

        // The checks run in order: not scrolled, then disabled, then pending. A disabled user who
        // has not scrolled sees only the scroll message.
        when {
            !isScrolledToBottom -> {
                controller.showSheet(SnackbarMessage(R.string.snack_accept_disabled))
            }
            user.isDisabled -> {
                showAccountStatusSnackbar(true)
            }
            user.isPending -> {
                showAccountStatusSnackbar(false)
            }
            else -> {
                val requirements = job?.requirements
                if (requirements?.isNotEmpty() == true) {
                    // The multi-choice dialog ticks entries in this array. Accepting needs every
                    // box ticked; otherwise a warning alert appears and nothing is accepted. Null
                    // or empty requirements accept at once.
                    val checked = BooleanArray(requirements.size)
                    controller.showSheet(Alert(titleId = R.string.alert_accept_requirements_title) {
                        setMultiChoiceAction(requirements.toTypedArray(), checked)
                        setNegativeAction(R.string.btn_back)
                        setPositiveAction {
                            when {
                                checked.all { it } -> acceptJob()
                                else -> controller.showSheet(AlertEvent(R.string.alert_double_accept_warning))
                            }
                        }
                    })
                } else {
                    acceptJob()
                }
            }
        }
    }

    fun loadJob() {
        val builder = JobDetailItems(controller)

        // switchMap drops the previous timer and review stream whenever the job emits again.
        // combineLatest needs one value from each source: a non-VIP job's single "" means items
        // are rebuilt only on review changes, while a VIP timer rebuilds them every second.
        database.jobStore().observeJob(jobId).switchMap { job ->
            val timer = if (job.isVIP) createVipTimer(job.expiresAt) else Flowable.just("")
            val review = database.reviewStore().observeReviews(job.externalId)
            Flowable.combineLatest(Flowable.just(job), timer, review, Function3 { item1, item2, item3 ->
                item1 to builder.buildItems(item1, item2, item3)
            })
        }.observeOnMainThread().subscribe({ (job, items) ->
            updateJob(job)
            controller.showItems(items)
        }, {
            // Errors go to Crashlytics only when reportNonNetworkError returns true. Either way
            // the error ends this stream.
            if (it.reportNonNetworkError()) {
                Crashlytics.logException(it.fillInStackTrace())
            }
        }).addTo(controller.disposable)
    }

    fun voteReview(item: ReviewItem, vote: Int) {
        // Demo users skip the request, but the local counts below are updated for everyone.
        if (!user.isDemo) {
            logEvent(FirebaseEvent.REVIEW_VOTE, FirebaseParam.VOTE to vote)
            BlueCrewApi.rateReview(item.reviewId, vote).subscribe(Action {
                // Do nothing...
            }, {
                if (it.reportNonNetworkError()) {
                    Crashlytics.logException(it.fillInStackTrace())
                }
            }).addTo(controller.disposable)
        }

        // The up count changes when the vote moves onto or off 1, and countFix2 does the same for
        // -1. For example, myRating 1 and vote -1 give up -1 and down +1. myRating 0 and vote 1
        // give up +1 and down 0. Repeating the same vote gives 0 and 0.
        val countFix = when {
            item.myRating == 1 && vote != 1 -> -1
            item.myRating != 1 && vote == 1 -> 1
            else -> 0
        }

        val countFix2 = when {
            item.myRating == -1 && vote != -1 -> -1
            item.myRating != -1 && vote == -1 -> 1
            else -> 0
        }

        // Writes the new counts and rating to the stored review straight away, from the item's
        // current values, without waiting for the request.
        database.reviewStore().updateReview(item.reviewId) {
            it.copy(up = item.upvotes + countFix, down = item.downvotes + countFix2, myRating = vote)
        }.addTo(controller.disposable)
    }

    fun onRejectClicked() {
        logEvent(FirebaseEvent.JOB_REJECT)

        controller.showSheet(Alert(titleId = R.string.alert_reject_title) {
            // reason is captured by both actions. Remove stays disabled until a row is chosen, and
            // the text comes from the same string array by index, so cancelJob gets a non-null
            // reason once the button is enabled.
            var reason: String? = null
            setSingleChoiceAction(R.array.alert_cancel_reasons) { _, i ->
                setPositiveEnabled(true)
                reason = getStringArray(R.array.alert_cancel_reasons)[i]
            }
            setPositiveEnabled(false)
            setNegativeAction(R.string.btn_back)
            setPositiveAction(R.string.btn_remove) {
                cancelJob(reason)
            }
        })
    }

    fun showAccountStatusSnackbar(disabled: Boolean) {
        val message = if (disabled) R.string.snack_account_disabled else R.string.snack_account_pending
        // Shown for 3000 duration units. Its Details action sends the user to the account screen.
        controller.showSheet(SnackbarMessage(message, duration = 3000) {
            setAction(R.string.btn_details) {
                controller.navigateToAccount()
            }
        })
    }

    private fun acceptJob() {
        if (isRefreshing()) return

        // Demo accepts give "ADDED_TO_WAITLIST" only for jobId "demo3" and "SUCCESS" otherwise,
        // which matches checkJobStatus marking "demo3" as filled.
        if (user.isDemo) {
            handleAcceptResult(when {
                jobId == "demo3" -> "ADDED_TO_WAITLIST"
                else -> "SUCCESS"
            })
        } else {
            BlueCrewApi.acceptJob(jobId).observeOnMainThread().refreshWhileSingle {
                controller.refreshLayout
            }.subscribe({
                handleAcceptResult(it)
            }, {
                if (it.reportNonNetworkError()) {
                    Crashlytics.logException(it.fillInStackTrace())
                }
                // Retry calls acceptJob again, which repeats the refresh guard.
                controller.showError(R.string.alert_accept_fail, error = it, onRetry = {
                    acceptJob()
                })
            }).addTo(controller.disposable)
        }
    }

    private fun showDelayedMessage(@StringRes res: Int, @StringRes title: Int) {
        controller.showSheet(Alert(messageId = res, titleId = title))
        // The screen is reloaded 500 ms after the alert is shown, on the main looper. Exceptions
        // from reloadScreen are caught here so they do not escape the posted runnable.
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                controller.reloadScreen()
            } catch (e: Exception) {
                if (e.reportNonNetworkError()) {
                    Crashlytics.logException(e.fillInStackTrace())
                }
            }
        }, 500)
    }

    private fun checkJobStatus(job: Job) {
        // Demo jobs are filled only when jobId is "demo3".
        if (user.isDemo) {
            isFilled = jobId == "demo3"
            return
        }

        // For applications the remote status arrives later; only "FILLED" marks the job filled. If
        // the job is also standby, the line below sets true first and this result may overwrite
        // it.
        if (job.isApplication) {
            BlueCrewApi.updateJobStatus(jobId).map {
                it == "FILLED"
            }.observeOnMainThread().subscribe({
                isFilled = it
                updateButtons()
            }, {
                if (it.reportNonNetworkError()) {
                    Crashlytics.logException(it.fillInStackTrace())
                }
            }).addTo(controller.disposable)
        }

        if (job.isStandby) {
            isFilled = true
            updateButtons()
        }
    }

    /**
     * The subscriber ignores the value. The screen's reviews reach it through the observeReviews
     * stream in loadJob.
     */
    private fun loadReviews(job: Job) {
        if (!user.isDemo) {
            BlueCrewApi.getReviews(database,
                    job.externalId,
                    job.companyId).subscribe(Consumer {
                // Do nothing...
            }, { throwable ->
                if (throwable.reportNonNetworkError()) {
                    Crashlytics.logException(throwable.fillInStackTrace())
                }
            }).addTo(controller.disposable)
        }
    }

    private fun handleAcceptResult(result: String) {
        // The first pass picks the UI response from the result string, and the second decides what
        // happens to the stored job. For example, "OVERLAP" shows the overlap confirmation and
        // then deletes the job locally. An empty string shows the ineligible alert here but is
        // treated like "SUCCESS" below.
        when (result) {
            "SUCCESS" -> {
                controller.navConfirm(if (job?.isApplication == true) ConfirmType.APPLICATION
                else ConfirmType.ACCEPTED, jobId)
            }
            "CANCELLED" -> {
                // The wording depends on controller.user.isOnInterview, here and in the other
                // alert branches.
                showDelayedMessage(
                        if (controller.user.isOnInterview) R.string.alert_accept_cancelled_interview
                        else R.string.alert_accept_cancelled_job, R.string.alert_accept_title_sorry)
            }
            "ADDED_TO_WAITLIST" -> {
                controller.navConfirm(if (job?.isApplication == true) ConfirmType.APPLICATION
                else ConfirmType.STANDBY, jobId)
            }
            "OVERLAP" -> {
                controller.navConfirm(ConfirmType.OVERLAP, jobId)
            }
            "NOT_AVAILABLE" -> {
                showDelayedMessage(
                        if (controller.user.isOnInterview) R.string.alert_accept_unavailable_interview
                        else R.string.alert_accept_unavailable_job, R.string.alert_accept_title_sorry)
            }
            "ALREADY_APPLIED" -> {
                showDelayedMessage(
                        if (controller.user.isOnInterview) R.string.alert_accept_already_applied_interview
                        else R.string.alert_accept_already_applied_job, R.string.alert_accept_title_applied)
            }
            "NEED_TO_ONBOARD" -> {
                // User needs to re-onboard.
                controller.showSheet(Alert(messageId = R.string.alert_accept_onboard,
                        titleId = R.string.alert_accept_title_action_req) {
                    // Go opens the onboarding page through controller.openUrl, and Later only
                    // dismisses the alert.
                    setPositiveAction(R.string.btn_go) {
                        controller.openUrl("https://jobs.example/onboard.html")
                    }
                    setNegativeAction(R.string.btn_later)
                })
                // The same delayed, guarded reload as showDelayedMessage, written inline because
                // this alert has its own actions.
                Handler(Looper.getMainLooper()).postDelayed({
                    try {
                        controller.reloadScreen()
                    } catch (e: Exception) {
                        if (e.reportNonNetworkError()) {
                            Crashlytics.logException(e.fillInStackTrace())
                        }
                    }
                }, 500)
            }
            "OVERLAP_BUFFER" -> {
                controller.navConfirm(ConfirmType.OVERLAP_BUFFER, jobId)
            }
            else -> {
                showDelayedMessage(
                        if (controller.user.isOnInterview) R.string.alert_accept_ineligible_interview
                        else R.string.alert_accept_ineligible_job, R.string.alert_accept_title_sorry)
            }
        }

        // "SUCCESS", "ADDED_TO_WAITLIST", "ALREADY_APPLIED" and "" leave the screen and clear the
        // stored VIP flag. "NEED_TO_ONBOARD" keeps the job untouched, and every other result
        // deletes it locally.
        when (result) {
            "SUCCESS", "ADDED_TO_WAITLIST", "ALREADY_APPLIED", "" -> {
                controller.navigateBack()

                // Clear the VIP flag on the stored job
                database.jobStore().updateJob(jobId) {
                    it.copy(isVIP = false)
                }.addTo(controller.disposable)
            }
            "NEED_TO_ONBOARD" -> {
                // Keep the job
            }
            else -> {
                // Remove the job locally
                DatabaseHelper.runTransaction {
                    jobStore().deleteJob(jobId)
                }
            }
        }
    }

    private fun createVipTimer(expiresAt: Date?): Flowable<CharSequence> = when {
        // With no expiry date the text is only the static invite, with no countdown.
        expiresAt == null -> {
            Flowable.just(getString(R.string.vip_invite))
        }
        else -> {
            // startWith shows the plain invite at once, and interval(0, 1) then ticks every
            // second. Ticks at or past expiry are filtered out, so the last countdown text stays
            // on screen. For example, 3725 s left gives 01:02:05, and hours are not wrapped, so
            // 90000 s gives 25:00:00.
            Flowable.interval(0, 1, TimeUnit.SECONDS)
                    .map { (expiresAt.time - System.currentTimeMillis()) / 1000 }
                    .filter { it > 0L }
                    .map {
                        val hours = it / 3600
                        val minutes = it / 60 % 60
                        val seconds = it % 60
                        SpannableBuilder().append(R.string.vip_invite).appendSeparator()
                                .append(String.format(
                                        "%02d:%02d:%02d", hours, minutes, seconds), relativeSize = 0.75f) as CharSequence
                    }
                    .startWith(SpannableBuilder().append(R.string.vip_invite))
        }
    }

    private fun cancelJob(reason: String?) {
        // Uses the same account checks as onAcceptClicked, but there is no scroll check for
        // rejecting.
        if (isRefreshing()) return

        when {
            user.isDisabled -> {
                showAccountStatusSnackbar(true)
            }
            user.isPending -> {
                showAccountStatusSnackbar(false)
            }
            user.isDemo -> {
                // Demo users only delete the job locally and reload the screen.
                DatabaseHelper.runTransaction {
                    jobStore().deleteJob(jobId)
                }
                controller.reloadScreen()
            }
            else -> {
                // The screen reloads only when the cancel call succeeds. Failures are only
                // reported, and the job stays on screen.
                BlueCrewApi.cancelJob(database, jobId, false, false, reason).observeOnMainThread().refreshWhileObserving {
                    controller.refreshLayout
                }.doOnSuccess {
                    controller.reloadScreen()
                }.subscribe(Consumer {
                    // Do nothing...
                }, {
                    if (it.reportNonNetworkError()) {
                        Crashlytics.logException(it.fillInStackTrace())
                    }
                }).addTo(controller.disposable)
            }
        }
    }

    private fun updateButtons() {
        // An application wins over isFilled, so an application shows Apply even when it is filled.
        // In all three states the colour stays black_t19 until isScrolledToBottom is true, then
        // becomes orange, purple or green.
        when {
            job?.isApplication == true -> controller.setAcceptButton(
                    getColor(when {
                        isScrolledToBottom -> R.color.confirm_orange
                        else -> R.color.black_t19
                    }),
                    R.drawable.ic_move_to_inbox_24dp,
                    R.string.btn_apply)
            isFilled -> controller.setAcceptButton(getColor(when {
                isScrolledToBottom -> R.color.confirm_purple
                else -> R.color.black_t19
            }),
                    R.drawable.ic_history_24dp,
                    R.string.btn_join_standby)
            else -> controller.setAcceptButton(getColor(when {
                isScrolledToBottom -> R.color.confirm_green
                else -> R.color.black_t19
            }),
                    R.drawable.ic_check_circle_24dp,
                    R.string.btn_accept)
        }
    }
}
