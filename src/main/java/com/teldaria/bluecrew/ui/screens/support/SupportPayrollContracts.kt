/*
 * Declares the view and presenter contracts for the payroll support screen on top of the shared
 * worker screen contracts.
 */
package com.teldaria.bluecrew.ui.screens.support

import com.teldaria.bluecrew.ui.base.WorkerScreenContract

interface SupportPayrollContracts {

    interface PayrollView: WorkerScreenContract.WorkerScreenView {
        fun showSupportPayroll()
    }
    interface PayrollPresenter: WorkerScreenContract.WorkerViewProvider
}
