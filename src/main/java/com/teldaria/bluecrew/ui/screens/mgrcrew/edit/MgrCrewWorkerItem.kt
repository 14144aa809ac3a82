/*
 * Describes one crew member as a removable chip in an editable list, and can be passed through a
 * Parcel. The adapter calls bind to fill a chip with the portrait, name and close icon, and one
 * shared listener receives every close-icon click. The parcel write and read must keep the same
 * field order.
 */
package com.teldaria.bluecrew.ui.screens.mgrcrew.edit

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.base.extensions.loadChipIcon
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem
import com.google.android.material.chip.Chip
import kotlinx.android.synthetic.main.item_mgr_crews_edit_member.view.chip

data class MgrCrewWorkerItem(
  val cancelImageRes: Int,
  val externalId: String,
  val id: Int,
  val imageUrl: String?,
  val name: String
): ListItem, Parcelable {

  override val viewType = R.layout.item_mgr_crews_edit_member

  override val itemId: Long = id.toLong()

  /**
   * Workers are ordered by name, and any other ListItem type counts as equal.
   */
  override fun compareTo(other: ListItem): Int =
    if (other is MgrCrewWorkerItem) name.compareTo(other.name)
    else 0

  override fun bind(view: View, listener: View.OnClickListener?) {
    view.chip.loadChipIcon(imageUrl, R.dimen.portrait_crew_chip_size)
    view.chip.text = name
    view.chip.setCloseIconResource(cancelImageRes)
    // The chip's tag is the Long itemId, so the shared listener can tell which member's close icon
    // was clicked.
    view.chip.tag = itemId
    view.chip.setOnCloseIconClickListener(listener)
  }

  override fun describeContents() = 0

  /**
   * The field order here must match the reads in createFromParcel.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    with(dest) {
      writeInt(cancelImageRes)
      writeString(externalId)
      writeInt(id)
      writeString(imageUrl)
      writeString(name)
    }
  }

  companion object CREATOR: Parcelable.Creator<MgrCrewWorkerItem> {
    override fun createFromParcel(parcel: Parcel): MgrCrewWorkerItem {
      return with(parcel) {
        // Only imageUrl may come back null, and the other two strings are cast to non-null String.
        MgrCrewWorkerItem(
          readInt(),
          readString() as String,
          readInt(),
          readString(),
          readString() as String
        )
      }
    }

    override fun newArray(size: Int): Array<MgrCrewWorkerItem?> = arrayOfNulls(size)
  }
}
