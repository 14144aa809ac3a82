package com.teldaria.bluecrew.ui.base.widgets.adapter

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.teldaria.bluecrew.ui.base.extensions.inflateView

/**
 * An easy to use mulit-view type adpater utilizing Lists of [ListItem] objects.
 * To use in your app simple implement [ListItem] on all your oder listItem objects and use this adapter.
 * It will create and bin any view that implement [ListItem]. Unique IDs are handled via the itemId property of [ListItem]
 */
open class ItemAdapter<T : ListItem>(private val clickListener: View.OnClickListener?) :
      RecyclerView.Adapter<RecyclerView.ViewHolder>() {

   var items: List<T> = listOf()
      private set

   /**
    * A viewRes of 0 means no empty state is shown.
    */
   var emptyState = EmptyView(0) {}
      set(value) {
         field = value
         // The empty view is only on screen while items is empty, so only then does a refresh
         // matter.
         if (items.isEmpty()) {
            notifyDataSetChanged()
         }
      }

   init {
      // Item ids come from ListItem.itemId, and the empty view's id is its viewRes.
      setHasStableIds(true)
   }

   fun setItems(updatedList: List<T>) {
      items = updatedList
      notifyDataSetChanged()
   }

   override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      bindItem(holder as ItemViewHolder, position)
   }

   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      return createHolder(parent, viewType)
   }

   /** Adds the element at given position, or at the end if default position `-1` is used.
    * If the [item] (by the [ListItem.itemId] is already present in the list the item is replaced
    *
    * @param item Element to add to the [items]
    * @param position Position to add give element. Passing `-1` will add the element to the end of the list.
    */
   fun addItem(item: T, position: Int = -1) {
      // An item whose itemId is already present is replaced in place, and the given position is
      // ignored.
      val existingPosition = indexOfItem(item)
      if (existingPosition != -1) {
         setItemAt(item, existingPosition)
         return
      }

      val updatedList = items.toMutableList()
      if (position >= 0) {
         updatedList.add(position, item)
      } else {
         updatedList.add(item)
         // With the default compareTo the new item stays last, and an overridden compareTo moves
         // it into order.
         updatedList.sort()
      }
      items = updatedList
      if (position >= 0) {
         notifyItemInserted(position)
      } else {
         // This is looked up after sorting because the item may have moved.
         notifyItemInserted(items.indexOf(item))
      }
   }

   fun replaceItem(item: T) {
      setItemAt(item, indexOfItem(item))
   }

   fun removeItem(item: T) {
      removeItemAt(indexOfItem(item))
   }

   fun indexOfItem(item: T): Int {
      items.forEachIndexed { index: Int, ul: T ->
         if (ul.itemId == item.itemId) {
            return index
         }
      }
      return -1
   }

   /** Sets the backing [T] at given position.
    * If the [position] is `-1` then nothing happens.
    * @parma item The element to set
    * @parma position The position to replace the current element with. This **must** be between `0` and `items.size`
    */
   private fun setItemAt(item: T, position: Int) {
      // Minus one is what indexOfItem returns for a missing item, so replacing an unknown item
      // does nothing.
      if (position == -1) {
         return
      }
      val updatedList = items.toMutableList()
      updatedList[position] = item
      items = updatedList
      notifyItemChanged(position)
   }

   private fun removeItemAt(position: Int) {
      if (position >= 0 && position <= items.size) {
         val updatedList = items.toMutableList()
         updatedList.removeAt(position)
         items = updatedList
         notifyItemRemoved(position)
      }
   }

   private fun shouldShowEmptyState(): Boolean {
      return items.isEmpty() && emptyState.viewRes != 0
   }

   override fun getItemId(position: Int): Long {
      if (shouldShowEmptyState()) {
         // While empty there is exactly one row, and the layout id serves as both its id and its
         // view type.
         return emptyState.viewRes.toLong()
      }
      return items[position].itemId
   }

   /**
    * Final so subclasses cannot change the stable-ids setting made in init.
    */
   final override fun setHasStableIds(hasStableIds: Boolean) {
      super.setHasStableIds(hasStableIds)
   }

   override fun getItemViewType(position: Int): Int {
      if (shouldShowEmptyState()) {
         return emptyState.viewRes
      }
      return items[position].viewType
   }

   open fun createHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
      //A view-type of zero is only used internally, so we are OK to return a dummy View.
      val itemView: View = when (viewType) {
         // Zero is not a layout resource, so a plain View is used instead of inflating.
         0 -> View(parent.context)
         else -> parent.inflateView(viewType, false)
      }

      return ItemViewHolder(itemView)
   }

   open fun bindItem(holder: ItemViewHolder, position: Int) {
      if (shouldShowEmptyState()) {
         // In the empty state position 0 has no item, so getOrNull below skips binding.
         emptyState.binding(holder.itemView)
      }
      items.getOrNull(position)?.bind(holder.itemView, clickListener)
   }

   override fun getItemCount(): Int {
      return if (shouldShowEmptyState()) 1 else items.size
   }

   class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

   /** Simple data structure holding the view to display when all [items] in the adapter are removed */
   data class EmptyView(
         @param:LayoutRes val viewRes: Int,
         val binding: View.() -> Unit
   )

}
