/*
 * Makes afterTextChanged the only abstract TextWatcher member; the empty companion gives a
 * receiver for extension functions.
 */
package com.teldaria.bluecrew.ui.base.widgets.listeners

import android.text.TextWatcher

// no-op defaults so implementers only need afterTextChanged
interface TextWatcherListener : TextWatcher {

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

  companion object

}
