/*
 * Groups eight typed Flowable streams into one value, so they can be passed or destructured
 * together.
 */
package com.teldaria.bluecrew.data.util

import io.reactivex.Flowable

data class Flow8<T1, T2, T3, T4, T5, T6, T7, T8>(
        val f1: Flowable<T1>,
        val f2: Flowable<T2>,
        val f3: Flowable<T3>,
        val f4: Flowable<T4>,
        val f5: Flowable<T5>,
        val f6: Flowable<T6>,
        val f7: Flowable<T7>,
        val f8: Flowable<T8>
)
