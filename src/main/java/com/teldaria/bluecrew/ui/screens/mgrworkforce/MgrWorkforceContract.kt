/*
 * Contract for the workforce screen: the View renders the worker list or the empty state and
 * toggles the bottom-sheet buttons, while Presenter and Navigator add nothing to
 * BaseViewCallbacks.
 */
package com.teldaria.bluecrew.ui.screens.mgrworkforce

import com.teldaria.bluecrew.ui.base.BaseViewCallbacks
import com.teldaria.bluecrew.ui.base.BaseViewState

interface MgrWorkforceContract {
    interface View : BaseViewState {
        fun onRefresh()
        fun showEmptyState()
        fun showWorkers(workforce: List<MgrWorkforceItem>)
        fun setSelectedIndices(menuIds: List<Int>)
        fun disableBottomSheetButtons()
        fun enableBottomSheetButtons()
    }

    interface Presenter : BaseViewCallbacks

    interface Navigator : BaseViewCallbacks
}
