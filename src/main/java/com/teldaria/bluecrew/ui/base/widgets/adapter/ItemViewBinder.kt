package com.teldaria.bluecrew.ui.base.widgets.adapter

import android.view.View
import androidx.annotation.LayoutRes

interface ItemViewBinder {

   /**
    * ItemPagerAdapter also stores this as the page's view tag and uses it to find the page's
    * position.
    */
   val viewType: Int

   @get:LayoutRes
   val layoutRes: Int

   /** The view will be inflated in the adapter. [bind] is responsible only for setting data  */
   fun bind(view: View, onClickListener: View.OnClickListener)
}
