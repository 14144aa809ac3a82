/*
 * Small TextInputLayout helpers: toggle an error message from a string resource, and read or write
 * the inner EditText. Reading returns an empty string when there is no EditText.
 */
package com.teldaria.bluecrew.ui.base.extensions

import androidx.annotation.StringRes
import com.google.android.material.textfield.TextInputLayout

internal fun TextInputLayout.setErrorState(isError: Boolean, @StringRes messageRes: Int) {
  error = if (isError) getString(messageRes) else null
  isErrorEnabled = isError
}

internal fun TextInputLayout.getText() = editText?.text?.toString() ?: ""

internal fun TextInputLayout.setText(value: String) {
  editText?.setText(value)
}
