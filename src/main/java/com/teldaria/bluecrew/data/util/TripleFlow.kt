/*
 * Groups three Flowables into one value. Its equality and hash combine the three fields in order,
 * so two instances are equal when each pair of Flowables is equal by equals.
 */
package com.teldaria.bluecrew.data.util

import io.reactivex.Flowable

class TripleFlow<T1 : Any, T2 : Any, T3 : Any>(
    val f1: Flowable<T1>,
    val f2: Flowable<T2>,
    val f3: Flowable<T3>
) {
    override fun equals(other: Any?): Boolean =
        when {
            this === other -> true
            other !is TripleFlow<*, *, *> -> false

            f1 != other.f1 -> false
            f2 != other.f2 -> false
            f3 != other.f3 -> false
            else -> true
        }

    override fun hashCode(): Int {
        // The 31-multiplier hash is built from the same three fields that equals compares, keeping
        // the two consistent.
        var result = f1.hashCode()
        result = 31 * result + f2.hashCode()
        result = 31 * result + f3.hashCode()
        return result
    }

    override fun toString(): String {
        return "Flow3(f1=$f1, f2=$f2, f3=$f3)"
    }


}
