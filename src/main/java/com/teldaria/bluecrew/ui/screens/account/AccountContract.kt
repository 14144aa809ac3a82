/*
 * Pairs the account screen's view and presenter interfaces; the view adds nothing to BaseView.
 */
package com.teldaria.bluecrew.ui.screens.account

import com.teldaria.bluecrew.ui.base.BaseContract
import com.teldaria.bluecrew.ui.base.WorkerScreenContract

interface AccountContract {
  interface AccountViewContract : BaseContract.BaseView {
  }

  interface AccountPresenterContract : WorkerScreenContract.WorkerViewProvider
}
