/*
 * Declares the payroll screen's view and presenter roles. Neither adds members beyond the base
 * view and the worker view provider.
 */
package com.teldaria.bluecrew.ui.screens.payroll

import com.teldaria.bluecrew.ui.base.BaseContract
import com.teldaria.bluecrew.ui.base.WorkerScreenContract

interface PayrollContract {
  interface View : BaseContract.BaseView

  interface Presenter : WorkerScreenContract.WorkerViewProvider
}
