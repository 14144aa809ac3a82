package com.teldaria.bluecrew.ui.base.widgets.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.teldaria.bluecrew.ui.base.extensions.inflateView
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * An easy to use mulit-view type adpater utilizing Lists of [ListItem] objects.
 * To use in your app simple implement [ItemViewBinder] on all your oder listItem objects and use this adapter.
 * It will create and bin any view that implement [ItemViewBinder]. Unique IDs are handled via viewType property of [ItemViewBinder]
 */
open class ItemPagerAdapter<T : ItemViewBinder>(
      private val clickListener: View.OnClickListener
) : PagerAdapter() {

   var items: List<T> by ObservableItems(listOf())

   override fun instantiateItem(container: ViewGroup, position: Int): Any {
      val item = items[position]
      // The returned view is the page key, which is why isViewFromObject compares by identity.
      return container.inflateView(item.layoutRes, true) {
         bindItem(item, it)
         // The tag lets getItemPosition find this page again after items change.
         it.setTag(item.viewType)
      }
   }

   open fun bindItem(item: T, view: View) {
      item.bind(view, clickListener)
   }

   override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
      container.removeView(obj as View)
   }

   override fun getCount(): Int {
      return items.size
   }

   override fun getItemPosition(obj: Any): Int {
      // We use the view's tag as a unique identifier.
      return (obj as View)
            .let { view -> items.indexOfFirst { item -> view.tag == item.viewType } }
            .takeIf { it != -1 }
            ?: POSITION_NONE
   }

   override fun isViewFromObject(view: View, obj: Any): Boolean {
      return view === obj
   }

   private inner class ObservableItems(initialValue: List<T>) : ObservableProperty<List<T>>(
         initialValue
   ) {
      override fun afterChange(property: KProperty<*>, oldValue: List<T>, newValue: List<T>) {
         // Assigning a list equal to the current one causes no refresh.
         if (oldValue != newValue) {
            notifyDataSetChanged()
         }
      }
   }

}
