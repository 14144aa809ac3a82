/*
 * Gives a RecyclerView a vertical LinearLayoutManager, then attaches the adapter, so the adapter
 * is set after the layout manager.
 */
package com.teldaria.bluecrew.ui.base.extensions

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.teldaria.bluecrew.ui.base.widgets.adapter.ItemAdapter

fun RecyclerView.setupLinear(adapter: RecyclerView.Adapter<*>) {
  layoutManager = LinearLayoutManager(context)
  this.adapter = adapter
}
