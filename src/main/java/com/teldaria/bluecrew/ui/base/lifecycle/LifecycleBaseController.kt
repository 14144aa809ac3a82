/*
 * Records the latest Conductor view lifecycle callback in a read-only state, so subclasses such as
 * ChirpLifecycleListener can check whether the controller is attached; overriding subclasses must
 * call super for it to update.
 */
package com.teldaria.bluecrew.ui.base.lifecycle

import android.view.View
import com.bluelinelabs.conductor.Controller

abstract class LifecycleBaseController : Controller.LifecycleListener() {
    /**
     * Starts at INITIALIZED and changes only in the hooks below.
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

    override fun postCreateView(controller: Controller, view: View) {
        state = LifecycleState.CREATED
    }

    override fun postAttach(controller: Controller, view: View) {
        state = LifecycleState.ATTACHED
    }

    override fun postDetach(controller: Controller, view: View) {
        state = LifecycleState.DETATCHED
    }

    /**
     * Both this and postDestroy mark DESTROYED.
     */
    override fun postDestroyView(controller: Controller) {
        state = LifecycleState.DESTROYED
    }

    override fun postDestroy(controller: Controller) {
        state = LifecycleState.DESTROYED
    }
}
