/*
 * Enables a dialog's positive button only while the watched input holds non-blank text, rechecking
 * after every edit.
 */
package com.teldaria.bluecrew.ui.screens.mgrworkforce

import android.text.Editable
import com.teldaria.bluecrew.ui.base.dialog.ButtonDialogBuilder
import com.teldaria.bluecrew.ui.base.extensions.getText
import com.teldaria.bluecrew.ui.base.widgets.TextInput
import com.teldaria.bluecrew.ui.base.widgets.listeners.TextWatcherListener

class RequiredTextWatcher(private val input: TextInput, private val builder: ButtonDialogBuilder
) : TextWatcherListener {
    override fun afterTextChanged(editable: Editable?) {
        editable?.toString()
        // Whitespace-only text, such as three spaces, counts as blank and disables the button.
        builder.setPositiveEnabled(input.getText().isNotBlank())
    }
}
