package com.teldaria.bluecrew.ui.screens.mgrworkforce

import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.ClockType
import com.google.android.material.snackbar.Snackbar
import kotlin.jvm.internal.Ref

/**
 * Offers Undo on the bulk clock snack. The workers are clocked only once the snack is gone
 * without Undo; the list held back meanwhile is shown then.
 */
class ClockSnackbarAction(
    private val controller: MgrWorkforceController,
    private val undone: Ref.BooleanRef,
    private val workers: List<MgrWorkforceItem>,
    private val lunchMinutes: Int,
    private val type: ClockType
) : (Snackbar) -> Unit {

    override fun invoke(snackbar: Snackbar) {
        snackbar.setAction(R.string.btn_undo) { undone.element = true }
        snackbar.addCallback(object : Snackbar.Callback() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                snackbar.removeCallback(this)
                controller.loading = false
                if (!undone.element) controller.presenter.clockWorkers(workers, lunchMinutes, type)
                controller.workforce?.let {
                    controller.workforce = null
                    controller.showWorkers(it)
                }
            }
        })
    }
}
