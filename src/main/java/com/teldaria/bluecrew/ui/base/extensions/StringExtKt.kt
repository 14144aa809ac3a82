/*
 * True when the whole string matches Android's EMAIL_ADDRESS pattern.
 */
package com.teldaria.bluecrew.ui.base.extensions

import android.util.Patterns

val String.isValidEmail: Boolean
  get() = Patterns.EMAIL_ADDRESS.matcher(this).matches()
