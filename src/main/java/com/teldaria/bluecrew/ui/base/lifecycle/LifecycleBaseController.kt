package com.teldaria.bluecrew.ui.base.lifecycle

import android.view.View
import com.a.a.d

abstract class LifecycleBaseController : d.a_2() {
    /**
     * Only the hooks below change state, so subclasses that override them must call super to keep
     * it current.
     */
    var state = LifecycleState.INITIALIZED
        private set

    enum class LifecycleState {
        INITIALIZED,
        CREATED,
        ATTACHED,
        DETATCHED,
        DESTROYED
    }

    override fun a(controller: d, view: View) {
        state = LifecycleState.CREATED
    }

    override fun b(controller: d, view: View) {
        state = LifecycleState.ATTACHED
    }

    override fun e(controller: d, view: View) {
        state = LifecycleState.DETATCHED
    }

    /**
     * Both this and c mark DESTROYED.
     */
    override fun b(controller: d) {
        state = LifecycleState.DESTROYED
    }

    override fun c(controller: d) {
        state = LifecycleState.DESTROYED
    }
}
