/*
 * Wraps Retrofit's stock RxJava2 adapter factory: get asks it for an adapter and, when there is
 * one, returns a wrapper that keeps its response type and post-processes the reactive object it
 * builds. Single, Maybe and Completable get an error handler that swaps an HttpException for a
 * NetworkException through map; anything else, such as Observable or Flowable, is returned exactly
 * as built.
 */
package com.teldaria.bluecrew.domain.permissions.adapters

import com.teldaria.bluecrew.domain.exceptions.NetworkException
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * RxJava2 call adapters subscribing on [scheduler]; an HTTP error response reaches subscribers as
 * a NetworkException, which carries the server's reason.
 */
class RxCallAdapterFactory(scheduler: Scheduler) : CallAdapter.Factory() {

    private val factory = RxJava2CallAdapterFactory.createWithScheduler(scheduler)

    @Suppress("UNCHECKED_CAST")
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // A null from the stock factory means the return type is not one it handles; returning
        // null lets Retrofit try its next registered factory.
        val adapter = factory.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
        return object : CallAdapter<Any, Any> {
            override fun responseType(): Type = adapter.responseType()

            override fun adapt(call: Call<Any>): Any = when (val result = adapter.adapt(call)) {
                is Single<*> -> (result as Single<Any>).onErrorResumeNext(Function<Throwable, SingleSource<Any>> { Single.error(map(it)) })
                is Maybe<*> -> (result as Maybe<Any>).onErrorResumeNext(Function<Throwable, MaybeSource<Any>> { Maybe.error(map(it)) })
                is Completable -> result.onErrorResumeNext(Function<Throwable, CompletableSource> { Completable.error(map(it)) })
                else -> result
            }
        }
    }

    /**
     * Errors without an HTTP response, such as IO failures, pass through unchanged.
     */
    private fun map(e: Throwable): Throwable = if (e is HttpException) NetworkException(e) else e
}
