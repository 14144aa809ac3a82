package com.teldaria.bluecrew.ui.base.widgets.adapter

import android.view.View

/**
 * The base interface which adapters with multiple unique view types uses.
 * The ListItem must determine the view Type ans also return a unique id.
 * These values are used by the backing adapter for creating views and notification updates.
 *
 * Implementors will need to implement bind()
 */
interface ListItem : Comparable<ListItem> {

   val itemId: Long
   /**
    * ItemAdapter inflates this value as a layout resource, and 0 gives an empty placeholder view.
    */
   val viewType: Int

   fun bind(view: View, onItemClickListener: View.OnClickListener?)

   /**
    * All items compare equal by default, so the stable sort in addItem keeps insertion order
    * unless this is overridden.
    */
   override fun compareTo(other: ListItem): Int {
      return 0
   }
}
