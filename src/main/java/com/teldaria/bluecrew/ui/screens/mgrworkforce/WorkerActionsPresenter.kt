package com.teldaria.bluecrew.ui.screens.mgrworkforce

import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.CancelReason
import com.teldaria.bluecrew.data.enums.Favorite
import com.teldaria.bluecrew.data.enums.ThumbRating
import com.teldaria.bluecrew.data.models.MgrWorkshift
import com.teldaria.bluecrew.data.util.observeOnMainThread
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.chat.getString2
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.domain.models.bodies.RatingsItemBody
import com.teldaria.bluecrew.ui.base.BaseDemoFragment
import com.teldaria.bluecrew.ui.base.BaseScreenContract
import com.teldaria.bluecrew.ui.base.events.ToastEvent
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
   * Throws ClassCastException at construction if the controller does not also implement
   * MgrWorkforceContract.View; getScreenView makes the same kind of cast to ScreenView.
   */
  val controller = controller as MgrWorkforceContract.View

  /**
   * Written only by the no-show actions below. favorite stays publicly settable.
   */
  var noShow = worker.noShow
    private set

  var favorite = worker.favorite

  override fun getScreenView(): BaseScreenContract.ScreenView {
    return controller as BaseScreenContract.ScreenView
  }


  fun addFavorite() {
    // Returns while isActionInProgress reports true, so the tap is dropped rather than queued.
    if (isActionInProgress()) return

    fun onSuccess() {
      // reflect the change in the UI and the local database right away
      favorite = Favorite.FAVORITE
      // Outside demo mode this runs only after the server call succeeds, so local state follows
      // the server.
      addTo(database.mgrWorkerDao().updateWorker(worker.workerId,
        { it.copy(favorite = Favorite.FAVORITE) }), controller.disposables)
      controller.showEvent(ToastEvent(getString2(R.string.snack_added_to,
        worker.name, getString2(R.string.snack_favorites))))
    }

    // Demo users get the local update and toast without any request being sent.
    if (user.isDemo) return onSuccess()

    // The bottom sheet buttons are disabled on subscribe. doFinally re-enables them after success,
    // error or disposal.
    val disposable = BlueCrewApi.mgrFavoriteAdd(worker.jobExternalId, worker.workerExternalId)
      .observeOnMainThread()
      .doOnSubscribe { controller.disableBottomSheetButtons() }
      .refreshWhileCompleting { controller.swipeRefreshLayout }
      .doFinally { controller.enableBottomSheetButtons() }
      .subscribe({ onSuccess() }, {
        // Only errors that reportNonNetworkError accepts are logged. On any failure, favorite and
        // the database stay unchanged and no toast is shown.
        if (reportNonNetworkError(it)) Crashlytics.logException(it.fillInStackTrace())
      })
    addTo(disposable, controller.disposables)
  }

  fun addNoShow() {
    if (isActionInProgress()) return

    fun onSuccess() {
      // reflect the change in the UI and the local database right away
      noShow = true
      // Any existing offsite entry for this worker is dropped before the NO_SHOW entry is
      // appended, so the worker ends up with exactly one offsite entry. minus removes every
      // occurrence from onsite: onsite [a, b, a] with worker a becomes [b].
      addTo(database.mgrWorkshiftDao().updateWorkshift(worker.jobId, worker.shift, { ws ->
        ws.copy(
          offsite = ws.offsite.asSequence()
            .filter { it.id != worker.workerId }
            .plus(MgrWorkshift.Offsite(worker.workerId, CancelReason.NO_SHOW))
            .toList(),
          onsite = ws.onsite.asSequence().minus(worker.workerId).distinct().toList()
        )
      }), controller.disposables)
      controller.showEvent(ToastEvent(getString2(R.string.snack_mark_no_show, worker.name)))
    }

    if (user.isDemo) return onSuccess()

    val disposable = BlueCrewApi.mgrAddNoShow(worker.jobExternalId, worker.shift, worker.workerExternalId)
      .observeOnMainThread()
      .doOnSubscribe { controller.disableBottomSheetButtons() }
      .refreshWhileCompleting { controller.swipeRefreshLayout }
      .doFinally { controller.enableBottomSheetButtons() }.subscribe({
        onSuccess()
      }, {
        if (reportNonNetworkError(it)) Crashlytics.logException(it.fillInStackTrace())
      })
    addTo(disposable, controller.disposables)
  }

  fun dontSendBack(reason: String) {
    if (isActionInProgress()) return

    fun onSuccess() {
      // reflect the change in the UI and the local database right away
      favorite = Favorite.DONT_SEND_BACK
      addTo(database.mgrWorkerDao().updateWorker(worker.workerId,
        { it.copy(favorite = Favorite.DONT_SEND_BACK) }), controller.disposables)
      controller.showEvent(ToastEvent(getString2(R.string.snack_dont_send_back, worker.name)))
    }

    if (user.isDemo) return onSuccess()

    // Unlike the favorite and no-show actions, this chain does not disable the bottom sheet
    // buttons.
    val disposable = BlueCrewApi.mgrDontSendBack(worker.jobExternalId, worker.workerExternalId, reason)
      .observeOnMainThread()
      .refreshWhileCompleting { controller.swipeRefreshLayout }
      .subscribe({
        onSuccess()
      }, {
        if (reportNonNetworkError(it)) Crashlytics.logException(it.fillInStackTrace())
      })
    addTo(disposable, controller.disposables)
  }

  fun removeFavorite() {
    if (isActionInProgress()) return

    fun onSuccess() {
      // reflect the change in the UI and the local database right away
      favorite = Favorite.DEFAULT
      addTo(database.mgrWorkerDao().updateWorker(worker.workerId,
        { it.copy(favorite = Favorite.DEFAULT) }), controller.disposables)
      controller.showEvent(ToastEvent(getString2(R.string.snack_removed_from,
        worker.name, getString2(R.string.snack_favorites))))
    }

    if (user.isDemo) return onSuccess()

    // Only the worker's external id is sent; the job id is not.
    val disposable = BlueCrewApi.mgrFavoriteRemove(worker.workerExternalId)
      .observeOnMainThread()
      .doOnSubscribe { controller.disableBottomSheetButtons() }
      .refreshWhileCompleting { controller.swipeRefreshLayout }
      .doFinally { controller.enableBottomSheetButtons() }
      .subscribe({ onSuccess() }, {
        if (reportNonNetworkError(it)) Crashlytics.logException(it.fillInStackTrace())
      })
    addTo(disposable, controller.disposables)
  }

  fun removeNoShow() {
    if (isActionInProgress()) return

    fun onSuccess() {
      // reflect the change in the UI and the local database right away
      noShow = false
      // Reverses addNoShow: drops all of this worker's offsite entries and appends the worker to
      // onsite.
      addTo(database.mgrWorkshiftDao().updateWorkshift(worker.jobId, worker.shift, { ws ->
        ws.copy(
          offsite = ws.offsite.filter { it.id != worker.workerId },
          onsite = ws.onsite.plus(worker.workerId)
        )
      }), controller.disposables)
      controller.showEvent(ToastEvent(getString2(R.string.snack_clear_no_show, worker.name)))
    }

    if (user.isDemo) return onSuccess()

    val disposable = BlueCrewApi.mgrRemoveNoShow(worker.jobExternalId, worker.shift, worker.workerExternalId)
      .observeOnMainThread()
      .doOnSubscribe { controller.disableBottomSheetButtons() }
      .refreshWhileCompleting { controller.swipeRefreshLayout }
      .doFinally { controller.enableBottomSheetButtons() }.subscribe({
        onSuccess()
      }, {
        if (reportNonNetworkError(it)) Crashlytics.logException(it.fillInStackTrace())
      })
    addTo(disposable, controller.disposables)
  }

  fun rateWorker(reason: String) {
    fun onSuccess() {
      showFeedbackSentToast()
    }
    if (isActionInProgress()) return
    if (user.isDemo) return onSuccess()

    // Always sends a single RATING_BAD rating for this worker and job, with the reason attached.
    val disposable = BlueCrewApi.mgrRateWorkers(listOf(RatingsItemBody(worker.workerExternalId,
      ThumbRating.RATING_BAD.rating, worker.jobExternalId, reason)))
      .observeOnMainThread()
      .refreshWhileCompleting { controller.swipeRefreshLayout }
      .subscribe({ onSuccess() }, {
        if (reportNonNetworkError(it)) Crashlytics.logException(it.fillInStackTrace())
      })
    addTo(disposable, controller.disposables)

  }

  private fun showFeedbackSentToast() {
    controller.showEvent(ToastEvent(getString2(R.string.toast_feedback_sent)))
  }
}
