package com.teldaria.bluecrew.ui.screens.reviewshift

import com.teldaria.bluecrew.ui.base.BaseContract
import com.teldaria.bluecrew.ui.base.WorkerScreenContract

/**
 * Groups the view and presenter interfaces for the review-shift screen.
 */
interface ReviewShiftContract{

    // Implemented by the controller
    interface ReviewShiftContractView : BaseContract.BaseView

    // Implemented by the presenter
    interface ReviewShiftContractPresenter : WorkerScreenContract.WorkerViewProvider
}
