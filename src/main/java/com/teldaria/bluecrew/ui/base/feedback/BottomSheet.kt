/*
 * Shows a bottom sheet dialog with an inflated layout, then hands the inflated view to onInflate
 * for setup. The observer is told of a dismissal only while the dialog is still stored, but
 * onDismiss runs on every dismissal.
 */
package com.teldaria.bluecrew.ui.base.feedback

import android.app.Activity
import android.view.View
import com.teldaria.bluecrew.R
import com.google.android.material.bottomsheet.BottomSheetDialog

data class BottomSheet(
    private val layoutId: Int,
    private val onInflate: View.() -> Unit,
    val onDismiss: (() -> Unit)?
) : AlertRequest {
    private var dialog: BottomSheetDialog? = null

    override fun show(activity: Activity, setObserverToNull: () -> Unit) {
        val dialog = BottomSheetDialog(activity, R.style.BottomSheetTheme)
        val contentView = dialog.layoutInflater.inflate(layoutId, null)
        dialog.setContentView(contentView)
        dialog.setOnDismissListener {
            if (this.dialog != null) {
                setObserverToNull()
            }
            onDismiss?.invoke()
        }
        dialog.show()
        // This runs after show(), on the inflated root view.
        onInflate(contentView)
        this.dialog = dialog
    }

    override fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
