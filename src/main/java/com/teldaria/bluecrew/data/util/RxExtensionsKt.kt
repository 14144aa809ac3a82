/*
 * Adds RxJava helpers that pick schedulers and run database work inside a transaction. Each
 * runInTransaction variant first moves downstream signals to the io scheduler with observeOn. It
 * then runs the given block against the database in one transaction for each value or completion
 * that passes, and forwards the signal unchanged. Chain these before observeOnMainThread so the
 * database work stays off the main thread.
 */
package com.teldaria.bluecrew.data.util

import com.teldaria.bluecrew.data.AppDatabase
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * subscribeOn sets where the upstream subscription work runs, while observeOn moves only the
 * downstream signals.
 */
fun Completable.subscribeOnIo(): Completable =
        subscribeOn(Schedulers.io())

fun Completable.observeOnMainThread(): Completable =
        observeOn(AndroidSchedulers.mainThread())

/**
 * If the block throws, the error replaces the completion downstream.
 */
fun Completable.runInTransaction(db: AppDatabase, f: AppDatabase.() -> Unit): Completable =
        observeOn(Schedulers.io())
                .doOnComplete { db.runInTransaction { f.invoke(db) } }


fun <T> Flowable<T>.runInTransaction(db: AppDatabase, f: AppDatabase.(item: T) -> Unit): Flowable<T> =
        observeOn(Schedulers.io())
                .doOnNext { db.runInTransaction { f.invoke(db, it) } }

fun <T> Flowable<T>.observeOnMainThread(): Flowable<T> =
        observeOn(AndroidSchedulers.mainThread())

fun <T> Observable<T>.subscribeOnComputation(): Observable<T> =
        subscribeOn(Schedulers.computation())

fun <T> Observable<T>.observeOnMainThread(): Observable<T> =
        observeOn(AndroidSchedulers.mainThread())

// Emits the mapped value, or completes empty when the mapping yields null.
fun <T: Any, R: Any> Maybe<T>.flatMapOptional(f: (item: T) -> R?): Maybe<R> =
    flatMap { item ->
        Maybe.create<R> { emitter ->
            val result = f.invoke(item)
            // RxJava 2 does not accept null in onSuccess, so a null result needs its own branch.
            if (result != null) {
                emitter.onSuccess(result)
            } else {
                emitter.onComplete()
            }
        }
    }

fun <T> Maybe<T>.subscribeOnIo(): Maybe<T> =
        subscribeOn(Schedulers.io())

/**
 * The block runs only on success, so an empty Maybe completes without touching the database.
 */
fun <T> Maybe<T>.runInTransaction(db: AppDatabase, f: AppDatabase.(item: T) -> Unit): Maybe<T> =
        observeOn(Schedulers.io())
                .doOnSuccess { db.runInTransaction { f.invoke(db, it) } }

fun <T> Maybe<T>.observeOnMainThread(): Maybe<T> =
        observeOn(AndroidSchedulers.mainThread())

fun <T> Single<T>.subscribeOnIo(): Single<T> =
        subscribeOn(Schedulers.io())

fun <T> Single<T>.subscribeOnComputation(): Single<T> =
        subscribeOn(Schedulers.computation())

fun <T> Single<T>.runInTransaction(db: AppDatabase, f: AppDatabase.(item: T) -> Unit): Single<T> =
        observeOn(Schedulers.io())
                .doOnSuccess { db.runInTransaction { f.invoke(db, it) } }

fun <T> Single<T>.observeOnMainThread(): Single<T> =
        observeOn(AndroidSchedulers.mainThread())
