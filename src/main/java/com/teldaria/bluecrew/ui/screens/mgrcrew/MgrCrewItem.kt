/*
 * Holds one crew as a parcelable list row and binds its title and worker count into the crew row
 * layout. Rows sort by title. The click listener is tagged with the crew id so the controller can
 * find which crew was tapped.
 */
package com.teldaria.bluecrew.ui.screens.mgrcrew

import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.extensions.getTintedDrawable
import com.teldaria.bluecrew.ui.base.extensions.setDrawablesRelative
import com.teldaria.bluecrew.ui.base.extensions.setTaggedClickListener
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MgrCrewItem(
  val createdAt: Long,
  val id: Int,
  val title: String,
  val workerIds: List<String>): Parcelable, ListItem {

  /**
   * These values come from the layout and the id, so they are not written to the parcel. The
   * data-class equals still covers only the four constructor fields.
   */
  @IgnoredOnParcel
  override val viewType: Int = R.layout.item_mgr_crew

  @IgnoredOnParcel
  override val itemId: Long = id.toLong()

  override fun bind(view: View, listener: View.OnClickListener?) {
    view.findViewById<TextView>(ViewIds.tvTitle).setText(title)
    view.findViewById<TextView>(ViewIds.tvTitle).setDrawablesRelative(loadLabelIcon(view))
    view.findViewById<TextView>(ViewIds.tvCrewSize).setText("${workerIds.size}")
    view.findViewById<TextView>(ViewIds.tvCrewSize).setDrawablesRelative(loadPeopleIcon(view))
    view.setTaggedClickListener(itemId, listener)
  }

  /**
   * Only crews compare by title. Against any other ListItem the result is 0, which counts as
   * equal.
   */
  override fun compareTo(other: ListItem): Int {
    return when (other) {
      is MgrCrewItem ->
        title.compareTo(other.title)
      else ->
        0
    }
  }

  /**
   * The icons are tinted once, on the first bind, and the same Drawable instances are reused for
   * every later row.
   */
  companion object {
    private var labelIcon: Drawable? = null
    private var peopleIcon: Drawable? = null
    private fun loadLabelIcon(view: View): Drawable? {
      if (labelIcon == null) {
        labelIcon = view.getTintedDrawable(R.drawable.ic_label_outline_24dp, view.getColorCompat(R.color.black_t87))
      }
      return labelIcon
    }

    private fun loadPeopleIcon(view: View): Drawable? {
      if (peopleIcon == null) {
        peopleIcon = view.getTintedDrawable(R.drawable.ic_people_24dp, view.getColorCompat(R.color.black_t87))
      }
      return peopleIcon
    }
  }
}
