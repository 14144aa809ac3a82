/*
 * Adapts a Kotlin lambda to an RxJava Function, applying it to each value.
 */
package com.teldaria.bluecrew.domain

import io.reactivex.functions.Function

internal class FunctionConsumer(private val function: (Any) -> Any) : Function<Any, Any> {

    override fun apply(t: Any): Any = function.invoke(t)
}
