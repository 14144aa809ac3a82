/*
 * Fills a Spinner from an array, using the app's own item layout and dropdown layout.
 */
package com.teldaria.bluecrew.ui.base.extensions

import android.widget.ArrayAdapter
import android.widget.Spinner
import com.teldaria.bluecrew.R

fun <T> Spinner.setItems(items: Array<T>) {
  adapter = ArrayAdapter(context, R.layout.widget_item_spinner, items)
    .also { it.setDropDownViewResource(R.layout.widget_item_spinner_dropdown) }
}
