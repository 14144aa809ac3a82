/*
 * Pairs the manager terminal view, which renders a workforce list, a clock and code UI model and
 * system UI state, with a presenter that adds nothing to BaseViewCallbacks.
 */
package com.teldaria.bluecrew.ui.screens.mgrterminal

import com.teldaria.bluecrew.ui.base.BaseViewCallbacks
import com.teldaria.bluecrew.ui.base.BaseViewState
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem

interface MgrTerminalContract {
    interface View : BaseViewState {

        fun renderWorkforce(workforce: List<ListItem>)
        fun renderUiModel(uiModel: MgrTerminalUiModel)

        fun updateSystemUi()
    }

    interface Presenter : BaseViewCallbacks {

    }
}
