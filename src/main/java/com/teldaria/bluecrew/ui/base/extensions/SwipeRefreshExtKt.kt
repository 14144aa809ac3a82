/*
 * Ties a SwipeRefreshLayout's spinner to the life of an Rx Completable, Maybe or Single.
 * Subscribing turns the spinner on, and termination, error or disposal turns it off. Every UI
 * change runs on the main looper. Turning the spinner off is always delayed, while turning it on
 * happens immediately when already on the main thread.
 */
package com.teldaria.bluecrew.ui.base.extensions

import android.os.Handler
import android.os.Looper
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.crashlytics.android.Crashlytics
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * Returns the same Disposable, so the call can be chained after subscribe.
 */
fun Disposable.addTo(disposables: CompositeDisposable): Disposable {
  disposables.add(this)
  return this
}

/**
 * The supplier is called when this is built and again at subscribe and at finish, so each step
 * targets whatever layout exists then. If it returns null when this is built, the source is
 * returned unchanged.
 */
fun Completable.refreshWhileCompleting(swipeRefresh: () -> SwipeRefreshLayout?): Completable =
  if (swipeRefresh() != null) {
    this
      .doOnSubscribe { startRefreshing(swipeRefresh()) }
      .doFinally(Action { stopRefreshing(swipeRefresh()) })
  } else this

fun <T> io.reactivex.Maybe<T>.refreshWhileObserving(swipeRefresh: () -> SwipeRefreshLayout?): io.reactivex.Maybe<T> =
  if (swipeRefresh() != null) {
    this
      .doOnSubscribe(Consumer<Disposable> { startRefreshing(swipeRefresh()) })
      .doFinally(Action { stopRefreshing(swipeRefresh()) })
  } else this

fun <T> io.reactivex.Single<T>.refreshWhileSingle(swipeRefresh: () -> SwipeRefreshLayout?): io.reactivex.Single<T> =
  if (swipeRefresh() != null) {
    this
      .doOnSubscribe(Consumer<Disposable> { startRefreshing(swipeRefresh()) })
      .doFinally(Action { stopRefreshing(swipeRefresh()) })
  } else this

/**
 * Sets the flag directly on the main thread; from any other thread it posts the change to the main
 * looper.
 */
private fun startRefreshing(layout: SwipeRefreshLayout?) {
  if (isMainThread()) {
    layout?.isRefreshing = true
  } else {
    Handler(Looper.getMainLooper()).post { layout?.isRefreshing = true }
  }
}

/**
 * Always posted with a 600 ms delay, so the spinner stays visible briefly even for fast work.
 * Exceptions from the late update are caught and reported.
 */
private fun stopRefreshing(layout: SwipeRefreshLayout?) {
  Handler(Looper.getMainLooper()).postDelayed({
    try {
      layout?.isRefreshing = false
    } catch (error: Exception) {
      if (error.reportNonNetworkError()) Crashlytics.logException(error.fillInStackTrace())
    }
  }, 600.toLong())
}
