/*
 * Immutable record holding a view, a TextInput.InputType and a text.
 */
package com.teldaria.bluecrew.ui.base.widgets

import android.view.View

data class ValidationEntry(
    val view: View,
    val inputType: TextInput.InputType,
    val text: String
)
