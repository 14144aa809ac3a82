/*
 * Reusable RxJava action that does nothing, used where a completion callback is required.
 */
package com.teldaria.bluecrew.ui.screens.login

import io.reactivex.functions.Action

object EmptyAction : Action {
    override fun run() {}
}
