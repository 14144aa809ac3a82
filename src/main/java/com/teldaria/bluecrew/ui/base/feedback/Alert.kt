/*
 * Shows a ButtonDialogBuilder dialog from literal text or string resource ids and keeps it in a
 * field until it is dismissed. The dismiss callback tells the observer only while that field is
 * set, so dismiss(), which clears the field, keeps the observer from being told.
 */
package com.teldaria.bluecrew.ui.base.feedback

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.teldaria.bluecrew.ui.base.dialog.ButtonDialogBuilder

/**
 * Equality covers only the constructor values, never the dialog being shown.
 */
data class Alert(
    private val msg: CharSequence?,
    private val msgId: Int,
    private val title: CharSequence?,
    private val titleId: Int,
    private val init: (ButtonDialogBuilder.() -> Unit)?
) : AlertRequest {
    constructor(msg: CharSequence? = null, title: CharSequence? = null, init: (ButtonDialogBuilder.() -> Unit)? = null) : this(
        msg,
        0,
        title,
        0,
        init
    )

    constructor(messageId: Int = 0, titleId: Int = 0, init: (ButtonDialogBuilder.() -> Unit)? = null) : this(
        null,
        messageId,
        null,
        titleId,
        init
    )

    private var dialog: AlertDialog? = null

    override fun show(activity: Activity, setObserverToNull: () -> Unit) {

        val builder = ButtonDialogBuilder(activity).apply {
            // Literal text wins over the id, and an id of 0 means no message.
            msg?.let { setMessage(it) } ?: if (msgId != 0) setMessage(msgId) else Unit
            title?.let { setTitle(it) } ?: if (titleId != 0) setTitle(titleId) else Unit
            // setPositiveAction() runs only when no init lambda was given.
            init?.invoke(this) ?: setPositiveAction()

            val callback = object : DialogInterface.OnDismissListener {
                // This is read after init ran, so a listener set there still fires through this
                // wrapper.
                val onDismiss = dismissListener

                override fun onDismiss(dialog: DialogInterface?) {
                    this@Alert.dialog?.let {
                        setObserverToNull()
                        onDismiss?.onDismiss(it)
                    }
                }
            }
            setOnDismissListener(callback)
        }

        dialog = builder.show()
    }

    override fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
