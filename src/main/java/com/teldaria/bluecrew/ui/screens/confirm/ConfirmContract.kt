/*
 * Declares the confirm screen's view and presenter types as extensions of the shared worker screen
 * contract.
 */
package com.teldaria.bluecrew.ui.screens.confirm

import com.teldaria.bluecrew.ui.base.WorkerScreenContract

interface ConfirmContract {

    interface ConfirmView : WorkerScreenContract.WorkerScreenView

    interface ConfirmPresenter : WorkerScreenContract.WorkerViewProvider
}
