/*
 * Lets callers give Kotlin lambdas for dialog buttons and list items instead of listener objects.
 * Each setter stores its lambda and registers one shared click listener, which routes a click by
 * its which value: button constants go to the button lambdas, and any other value, an item index,
 * goes to the item lambda. The enabled state of the positive and negative buttons can be set
 * before show, which builds the dialog, keeps it and then applies that state.
 */
package com.teldaria.bluecrew.ui.base.dialog

import android.R
import android.content.Context
import android.content.DialogInterface
import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

class ButtonDialogBuilder(ctx: Context) : AlertDialog.Builder(ctx) {

    /**
     * Writes each toggle into the caller's array, so the array given to setMultiChoiceAction holds
     * the current selection, then passes that same array to the optional action.
     */
    private class MultiChoiceListener(
            private val checked: BooleanArray,
            private val action: ((DialogInterface, BooleanArray) -> Unit)?
    ) : DialogInterface.OnMultiChoiceClickListener {
        override fun onClick(di: DialogInterface, i: Int, z: Boolean) {
            checked[i] = z
            action?.invoke(di, checked)
        }
    }

    /**
     * Records what was passed to setOnDismissListener so callers can read it back; only that
     * override writes it.
     */
    var dismissListener: DialogInterface.OnDismissListener? = null
        private set

    private var itemClickAction: ((DialogInterface, Int) -> Unit)? = null
    private var negativeAction: ((DialogInterface) -> Unit)? = null
    private var neutralAction: ((DialogInterface) -> Unit)? = null
    private var positiveAction: ((DialogInterface) -> Unit)? = null
    private var alertDialog: AlertDialog? = null

    /**
     * Both start true and keep the requested state until show applies it.
     */
    private var negativeEnabled = true
    private var positiveEnabled = true

    // Shared listener that dispatches button and item clicks by their "which" value
    private val clickListenerLazy: Lazy<DialogInterface.OnClickListener> = lazy {
        DialogInterface.OnClickListener { di, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> positiveAction?.invoke(di)
                DialogInterface.BUTTON_NEGATIVE -> negativeAction?.invoke(di)
                DialogInterface.BUTTON_NEUTRAL -> neutralAction?.invoke(di)
                else -> itemClickAction?.invoke(di, which)
            }
        }
    }

    override fun show(): AlertDialog {
        val dialog = create()
        alertDialog = dialog
        dialog.show()
        // Flags set before show could not reach a button, so they are applied here, once the
        // dialog exists and is kept in alertDialog.
        setNegativeEnabled(negativeEnabled)
        setPositiveEnabled(positiveEnabled)
        return dialog
    }

    override fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener?): AlertDialog.Builder {
        dismissListener = onDismissListener
        return super.setOnDismissListener(onDismissListener)
    }

    fun setItemsAction(items: Array<String>, action: ((DialogInterface, Int) -> Unit)) {
        this.itemClickAction = action
        // A message would take the place of the list in the dialog, so any message is cleared
        // first.
        setMessage(null)
                .setItems(items, clickListener)
    }

    fun setSingleChoiceAction(@ArrayRes items: Int, action: (DialogInterface, Int) -> Unit) {
        itemClickAction = action
        // -1 starts with no item checked; the chosen index reaches itemClickAction as which.
        setSingleChoiceItems(items, -1, clickListener)
    }

    fun setMultiChoiceAction(
            items: Array<String>,
            boolArray: BooleanArray,
            action: ((DialogInterface, BooleanArray) -> Unit)? = null
    ) {
        setMultiChoiceItems(items, boolArray, MultiChoiceListener(boolArray, action))
    }

    fun setNegativeAction(@StringRes msg: Int = R.string.cancel, action: ((DialogInterface) -> Unit)? = null) {
        this.negativeAction = action
        setNegativeButton(msg, clickListener)
    }

    fun setPositiveAction(@StringRes msg: Int = R.string.ok, action: ((DialogInterface) -> Unit)? = null) {
        this.positiveAction = action
        setPositiveButton(msg, clickListener)
    }

    fun setNeutralAction(@StringRes msg: Int = R.string.ok, action: ((DialogInterface) -> Unit)? = null) {
        this.neutralAction = action
        setNeutralButton(msg, clickListener)
    }

    /**
     * Before show, alertDialog is null, so only the flag changes; after show the button updates at
     * once.
     */
    fun setPositiveEnabled(enabled: Boolean) {
        positiveEnabled = enabled
        alertDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.apply {
            isEnabled = enabled
        }
    }

    fun setNegativeEnabled(enabled: Boolean) {
        negativeEnabled = enabled
        alertDialog?.getButton(DialogInterface.BUTTON_NEGATIVE)?.apply {
            isEnabled = enabled
        }
    }

    /**
     * Every button and list setter passes this one instance, created on first use.
     */
    private val clickListener: DialogInterface.OnClickListener
        get() {
            return clickListenerLazy.value
        }

}
