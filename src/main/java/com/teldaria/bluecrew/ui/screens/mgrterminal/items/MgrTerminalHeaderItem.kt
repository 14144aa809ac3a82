/*
 * Represents the header row above the manager terminal list: it shows one sort button per column
 * and marks which column and direction are active. bind runs every button through bindSortButton
 * with its ascending and descending WorkerSortType, and all buttons share the one click listener.
 * A new header instance carries each sort choice, and equality depends only on sortType, so a list
 * diff sees the header as changed only when the sort changes.
 */
package com.teldaria.bluecrew.ui.screens.mgrterminal.items

import android.util.Size
import android.view.View
import android.widget.Button
import androidx.annotation.LayoutRes
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds.bSortClockedInTime
import com.teldaria.bluecrew.ViewIds.bSortClockedOutTime
import com.teldaria.bluecrew.ViewIds.bSortJob
import com.teldaria.bluecrew.ViewIds.bSortName
import com.teldaria.bluecrew.ViewIds.bSortStatus
import com.teldaria.bluecrew.data.enums.WorkerSortType
import com.teldaria.bluecrew.domain.chat.dpToPx
import com.teldaria.bluecrew.ui.base.extensions.setDrawablesRelativeSized
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem

class MgrTerminalHeaderItem(
	private val sortType: WorkerSortType
) : ListItem {

	companion object {

		/**
		 * Computed on first use and then shared by every header instance: a square of 20 dp
		 * converted to pixels.
		 */
		private val iconSizeLazy = lazy(::getIconSize)

		internal val iconSize by iconSizeLazy

		private fun getIconSize(): Size = Size(dpToPx(20), dpToPx(20))
	}

	override val viewType: Int
		@LayoutRes get() = layoutRes

	/**
	 * Constant id, because the list holds only one header.
	 */
	override val itemId: Long
		get() = 0

	@LayoutRes
	private val layoutRes: Int = R.layout.item_mgr_terminal_header

	/**
	 * Returns -1 against any non-header item so the header sorts ahead of the rows, matching
	 * MgrTerminalItem.compareTo, which returns 1 against non-rows.
	 */
	override fun compareTo(other: ListItem): Int = when (other) {
		is MgrTerminalHeaderItem -> 0
		else -> -1
	}

	override fun bind(view: View, listener: View.OnClickListener?) {
		with(view) {
			findViewById<Button>(bSortName).also { button ->
				bindSortButton(button, WorkerSortType.NAME_ASC, WorkerSortType.NAME_DESC, listener)
			}
			findViewById<Button>(bSortJob).also { button ->
				bindSortButton(button, WorkerSortType.JOB_ASC, WorkerSortType.JOB_DESC, listener)
			}
			findViewById<Button>(bSortClockedInTime).also { button ->
				bindSortButton(button, WorkerSortType.CLOCK_IN_ASC, WorkerSortType.CLOCK_IN_DESC, listener)
			}
			findViewById<Button>(bSortClockedOutTime).also { button ->
				bindSortButton(button, WorkerSortType.CLOCK_OUT_ASC, WorkerSortType.CLOCK_OUT_DESC, listener)
			}
			findViewById<Button>(bSortStatus).also { button ->
				bindSortButton(button, WorkerSortType.STATUS_ASC, WorkerSortType.STATUS_DESC, listener)
			}
		}
	}

	private fun bindSortButton(button: Button, asc: WorkerSortType, desc: WorkerSortType, listener: View.OnClickListener?) {
		// The button is activated for either direction of its column, so the column's highlight
		// stays when the direction flips.
		button.isActivated = sortType == asc || sortType == desc
		button.setDrawablesRelativeSized(
			startRes = when (sortType) {
				asc -> R.drawable.ic_arrow_upward_24dp
				desc -> R.drawable.ic_arrow_downward_24dp
				else -> 0
			},
			size = iconSize
		)
		button.setOnClickListener(listener)
	}

	/**
	 * Only sortType is compared, matching hashCode, so two headers with the same sort count as
	 * identical.
	 */
	override fun equals(other: Any?): Boolean = when {
		this === other -> true
		other is MgrTerminalHeaderItem -> sortType == other.sortType
		else -> false
	}

	override fun hashCode(): Int = sortType.hashCode()

	override fun toString(): String = "MgrTerminalHeaderItem(sortType=$sortType)"
}
