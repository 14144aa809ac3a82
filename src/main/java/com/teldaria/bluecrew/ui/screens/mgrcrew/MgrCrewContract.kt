/*
 * Pairs the crew-list view, which receives mapped crew items, with a presenter that has only the
 * base callbacks.
 */
package com.teldaria.bluecrew.ui.screens.mgrcrew

import com.teldaria.bluecrew.ui.base.BaseViewCallbacks
import com.teldaria.bluecrew.ui.base.BaseViewState

interface MgrCrewContract {
  interface View: BaseViewState {
    fun showCrews(crews: List<MgrCrewItem>)
  }

  interface Presenter: BaseViewCallbacks
}
