/*
 * Carries out a manager's actions on one worker from a workforce screen: marking the worker as a
 * favorite or don't-send-back, setting or clearing no-show on a shift, and sending a bad rating.
 * Each public action follows the same pattern. It drops the call while a refresh is in progress.
 * For demo users it runs a local onSuccess right away; otherwise it calls BlueCrewApi, observes on
 * the main thread, and runs onSuccess only after the request completes. onSuccess updates the
 * exposed noShow or favorite value, writes the same change to the local worker or workshift store,
 * and shows a toast through the controller. Every subscription is added to controller.disposable.
 */
package com.teldaria.bluecrew.ui.screens.mgrworkforce

import com.teldaria.bluecrew.domain.chat.getString as getString2
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.CancelReason
import com.teldaria.bluecrew.data.enums.Favorite
import com.teldaria.bluecrew.data.enums.ThumbRating
import com.teldaria.bluecrew.data.models.MgrWorkshift
import com.teldaria.bluecrew.data.util.observeOnMainThread
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.chat.getString
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.domain.models.bodies.RatingsItemBody
import com.teldaria.bluecrew.ui.base.BaseDemoFragment
import com.teldaria.bluecrew.ui.base.BaseScreenContract
import com.teldaria.bluecrew.ui.base.feedback.ToastMsg
import com.teldaria.bluecrew.ui.base.extensions.addTo
import com.teldaria.bluecrew.ui.base.extensions.refreshWhileCompleting
import com.teldaria.bluecrew.ui.base.extensions.updateWorker
import com.teldaria.bluecrew.ui.base.extensions.updateWorkshift
import com.crashlytics.android.Crashlytics

class WorkerActionsPresenter constructor(
  controller: MgrWorkforceController,
  private val worker: MgrWorkforceItem
) : BaseDemoFragment(), MgrWorkforceContract.Navigator {

  /**
   * The constructor argument is cast with as, so a controller that does not implement
   * MgrWorkforceContract.View fails with ClassCastException when this object is built.
   */
  val controller = controller as MgrWorkforceContract.View

  /**
   * Starts from the item's value and changes only through addNoShow and removeNoShow, after their
   * request succeeds or at once in demo mode.
   */
  var noShow = worker.noShow
    private set

  /**
   * Holds the favorite state shown for this worker; the favorite actions set it to FAVORITE,
   * DONT_SEND_BACK or DEFAULT only after success.
   */
  var favorite = worker.favorite

  /**
   * The cast runs on every read, so the controller must also implement
   * BaseScreenContract.ScreenView.
   */
  override val screenView: BaseScreenContract.ScreenView get() {
    return controller as BaseScreenContract.ScreenView
  }


  fun addFavorite() {
    // Returns while isRefreshing reports true, so the tap is dropped rather than queued.
    if (isRefreshing()) return

    fun onSuccess() {
      // reflect the change in the UI and the local database right away
      favorite = Favorite.FAVORITE
      database.mgrWorkerStore().updateWorker(worker.workerId,
        { it.copy(favorite = Favorite.FAVORITE) }).addTo(controller.disposable)
      controller.showSheet(ToastMsg(getString(R.string.snack_added_to,
        worker.name, getString2(R.string.snack_favorites))))
    }

    // Demo users never reach the API; the local update and toast happen as if the server had
    // accepted the change.
    if (user.isDemo) return onSuccess()

    // Buttons are disabled when the request is subscribed and re-enabled in doFinally, which runs
    // on success, error or disposal, so a failed request does not leave them disabled.
    val disposable = BlueCrewApi.addFavorite(worker.jobExternalId, worker.workerExternalId)
      .observeOnMainThread()
      .doOnSubscribe { controller.disableBottomSheetButtons() }
      .refreshWhileCompleting { controller.refreshLayout }
      .doFinally { controller.enableBottomSheetButtons() }
      .subscribe({ onSuccess() }, {
        // A failure reaches Crashlytics only when reportNonNetworkError returns true; on any
        // error, onSuccess is skipped and local state stays unchanged.
        if (it.reportNonNetworkError()) Crashlytics.logException(it.fillInStackTrace())
      })
    disposable.addTo(controller.disposable)
  }

  fun addNoShow() {
    if (isRefreshing()) return

    fun onSuccess() {
      // reflect the change in the UI and the local database right away
      noShow = true
      // Moves the worker from onsite to offsite. Any earlier offsite entry for the worker is
      // filtered out before the NO_SHOW entry is appended, so the worker ends up listed offsite
      // once: offsite [w:other] becomes [w:NO_SHOW]. On onsite, minus drops the first matching id
      // and distinct collapses repeats, so [a, w, b] becomes [a, b].
      database.mgrWorkshiftStore().updateWorkshift(worker.jobId, worker.shift, { ws ->
        ws.copy(
          offsite = ws.offsite.asSequence()
            .filter { it.id != worker.workerId }
            .plus(MgrWorkshift.Offsite(worker.workerId, CancelReason.NO_SHOW))
            .toList(),
          onsite = ws.onsite.asSequence().minus(worker.workerId).distinct().toList()
        )
      }).addTo(controller.disposable)
      controller.showSheet(ToastMsg(getString(R.string.snack_mark_no_show, worker.name)))
    }

    if (user.isDemo) return onSuccess()

    val disposable = BlueCrewApi.addNoShow(worker.jobExternalId, worker.shift, worker.workerExternalId)
      .observeOnMainThread()
      .doOnSubscribe { controller.disableBottomSheetButtons() }
      .refreshWhileCompleting { controller.refreshLayout }
      .doFinally { controller.enableBottomSheetButtons() }.subscribe({
        onSuccess()
      }, {
        if (it.reportNonNetworkError()) Crashlytics.logException(it.fillInStackTrace())
      })
    disposable.addTo(controller.disposable)
  }

  fun dontSendBack(reason: String) {
    if (isRefreshing()) return

    fun onSuccess() {
      // reflect the change in the UI and the local database right away
      favorite = Favorite.DONT_SEND_BACK
      database.mgrWorkerStore().updateWorker(worker.workerId,
        { it.copy(favorite = Favorite.DONT_SEND_BACK) }).addTo(controller.disposable)
      controller.showSheet(ToastMsg(getString(R.string.snack_dont_send_back, worker.name)))
    }

    if (user.isDemo) return onSuccess()

    // This request neither disables nor re-enables the bottom sheet buttons; only the refresh
    // layout reflects progress.
    val disposable = BlueCrewApi.dontSendBack(worker.jobExternalId, worker.workerExternalId, reason)
      .observeOnMainThread()
      .refreshWhileCompleting { controller.refreshLayout }
      .subscribe({
        onSuccess()
      }, {
        if (it.reportNonNetworkError()) Crashlytics.logException(it.fillInStackTrace())
      })
    disposable.addTo(controller.disposable)
  }

  fun removeFavorite() {
    if (isRefreshing()) return

    fun onSuccess() {
      // reflect the change in the UI and the local database right away
      favorite = Favorite.DEFAULT
      database.mgrWorkerStore().updateWorker(worker.workerId,
        { it.copy(favorite = Favorite.DEFAULT) }).addTo(controller.disposable)
      controller.showSheet(ToastMsg(getString(R.string.snack_removed_from,
        worker.name, getString2(R.string.snack_favorites))))
    }

    if (user.isDemo) return onSuccess()

    val disposable = BlueCrewApi.removeFavorite(worker.workerExternalId)
      .observeOnMainThread()
      .doOnSubscribe { controller.disableBottomSheetButtons() }
      .refreshWhileCompleting { controller.refreshLayout }
      .doFinally { controller.enableBottomSheetButtons() }
      .subscribe({ onSuccess() }, {
        if (it.reportNonNetworkError()) Crashlytics.logException(it.fillInStackTrace())
      })
    disposable.addTo(controller.disposable)
  }

  fun removeNoShow() {
    if (isRefreshing()) return

    fun onSuccess() {
      // reflect the change in the UI and the local database right away
      noShow = false
      // Drops every offsite entry for the worker, whatever its cancel reason, and appends the
      // worker id to the end of onsite.
      database.mgrWorkshiftStore().updateWorkshift(worker.jobId, worker.shift, { ws ->
        ws.copy(
          offsite = ws.offsite.filter { it.id != worker.workerId },
          onsite = ws.onsite.plus(worker.workerId)
        )
      }).addTo(controller.disposable)
      controller.showSheet(ToastMsg(getString(R.string.snack_clear_no_show, worker.name)))
    }

    if (user.isDemo) return onSuccess()

    val disposable = BlueCrewApi.removeNoShow(worker.jobExternalId, worker.shift, worker.workerExternalId)
      .observeOnMainThread()
      .doOnSubscribe { controller.disableBottomSheetButtons() }
      .refreshWhileCompleting { controller.refreshLayout }
      .doFinally { controller.enableBottomSheetButtons() }.subscribe({
        onSuccess()
      }, {
        if (it.reportNonNetworkError()) Crashlytics.logException(it.fillInStackTrace())
      })
    disposable.addTo(controller.disposable)
  }

  fun rateWorker(reason: String) {
    // This local function is declared before the refresh guard, but it still runs only after that
    // guard and the demo check.
    fun onSuccess() {
      showFeedbackSentToast()
    }
    if (isRefreshing()) return
    if (user.isDemo) return onSuccess()

    // Sends a list holding one rating: the bad thumb value for this worker on this job, together
    // with the reason text.
    val disposable = BlueCrewApi.recordRatings(listOf(RatingsItemBody(worker.workerExternalId,
      ThumbRating.RATING_BAD.rating, worker.jobExternalId, reason)))
      .observeOnMainThread()
      .refreshWhileCompleting { controller.refreshLayout }
      .subscribe({ onSuccess() }, {
        if (it.reportNonNetworkError()) Crashlytics.logException(it.fillInStackTrace())
      })
    disposable.addTo(controller.disposable)

  }

  private fun showFeedbackSentToast() {
    controller.showSheet(ToastMsg(getString(R.string.toast_feedback_sent)))
  }
}
