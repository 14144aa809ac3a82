/*
 * Holds one worker's shift row on the manager terminal, with display values such as colours and
 * preformatted times already computed. compareTo orders rows by the current sortType and breaks
 * ties by first and then last name. itemId comes from the worker, job and shift numbers packed
 * into one Long. bind paints the row's background shape, loads the photo, fills the text fields
 * with the active sort column in bold, and sets the no-phone icon.
 */
package com.teldaria.bluecrew.ui.screens.mgrterminal.items

import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds.clTerminalItem
import com.teldaria.bluecrew.ViewIds.iconNoPhone
import com.teldaria.bluecrew.ViewIds.tvClockedInTime
import com.teldaria.bluecrew.ViewIds.tvClockedOutTime
import com.teldaria.bluecrew.ViewIds.tvJobTitleHours
import com.teldaria.bluecrew.ViewIds.tvName
import com.teldaria.bluecrew.ViewIds.tvStatus
import com.teldaria.bluecrew.ViewIds.workerImage
import com.teldaria.bluecrew.data.enums.ClockType
import com.teldaria.bluecrew.data.enums.WorkerSortType
import com.teldaria.bluecrew.ui.base.extensions.AppFonts
import com.teldaria.bluecrew.ui.base.extensions.dpToPx
import com.teldaria.bluecrew.ui.base.extensions.loadImage
import com.teldaria.bluecrew.ui.base.extensions.setTaggedClickListener
import de.hdodenhof.circleimageview.CircleImageView
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem
import java.util.Date

data class MgrTerminalItem(
	val bgColor: Int,
	val bgStrokeColor: Int,
	val clockType: ClockType?,
	val endTime: Date,
	val firstName: String,
	val imageUrl: String?,
	val isNoPhone: Boolean,
	val jobExternalId: String,
	val jobId: Int,
	val jobTitle: String,
	val jobTitleHours: String,
	val lastName: String,
	val lunchRemaining: Int,
	val minLunch: Int,
	val name: String,
	val shift: Int,
	val sortType: WorkerSortType,
	val startTime: Date,
	val status: String,
	val textColor: Int,
	val timeIn: Date?,
	val timeOut: Date?,
	val timeInText: String,
	val timeOutText: String,
	val workerExternalId: String,
	val workerId: Int
) : ListItem {

	override val viewType: Int
		@LayoutRes get() = layoutRes

	override val itemId: Long
		get() = sortKey

	@LayoutRes
	private val layoutRes: Int = R.layout.item_mgr_terminal

	/**
	 * workerId goes in bits 38 and up, jobId in bits 12 to 37 and shift in the low 12 bits. For
	 * example, workerId 1, jobId 2 and shift 3 give 2^38 + 8192 + 3 = 274877915139. Keys stay
	 * distinct while shift is below 4096 and jobId below 2^26.
	 */
	private val sortKey: Long = (workerId.toLong() shl 38) + (jobId.toLong() shl 12) + shift

	/**
	 * Each case returns as soon as its key differs. On a tie it falls through to the name tiebreak
	 * at the end.
	 */
	override fun compareTo(other: ListItem): Int {
		if (other is MgrTerminalItem) {
			var i = 0
			when (sortType) {
				// This case puts other first in the comparison. It returns the lastName result
				// directly and never reaches the shared tiebreak.
				WorkerSortType.NAME_ASC -> {
					i = other.firstName.compareTo(firstName)
					if (i == 0) {
						return other.lastName.compareTo(lastName)
					}
					return i
				}
				WorkerSortType.JOB_ASC -> {
					// ASC compares other against this, and DESC at 186 compares this against
					// other, for start time, end time and then title.
					i = other.startTime.compareTo(startTime)
					if (i != 0) {
						return i
					}
					i = other.endTime.compareTo(endTime)
					if (i != 0) {
						return i
					}
					i = other.jobTitle.compareTo(jobTitle)
					if (i != 0) {
						return i
					}
				}
				WorkerSortType.JOB_DESC -> {
					i = startTime.compareTo(other.startTime)
					if (i != 0) {
						return i
					}
					i = endTime.compareTo(other.endTime)
					if (i != 0) {
						return i
					}
					i = jobTitle.compareTo(other.jobTitle)
					if (i != 0) {
						return i
					}
				}
				WorkerSortType.CLOCK_IN_ASC -> {
					i = compareDates(timeIn, other.timeIn, false)
					if (i != 0) {
						return i
					}
				}
				WorkerSortType.CLOCK_IN_DESC -> {
					i = compareDates(timeIn, other.timeIn, true)
					if (i != 0) {
						return i
					}
				}
				WorkerSortType.CLOCK_OUT_ASC -> {
					i = compareDates(timeOut, other.timeOut, false)
					if (i != 0) {
						return i
					}
				}
				WorkerSortType.CLOCK_OUT_DESC -> {
					i = compareDates(timeOut, other.timeOut, true)
					if (i != 0) {
						return i
					}
				}
				WorkerSortType.STATUS_ASC -> {
					i = other.status.compareTo(status)
					if (i != 0) {
						return i
					}
				}
				WorkerSortType.STATUS_DESC -> {
					i = status.compareTo(other.status)
					if (i != 0) {
						return i
					}
				}
				else -> {
				}
			}
			// Every case that ties ends here, and so does any sortType without its own branch,
			// such as NAME_DESC. This step compares first name and then last name, with this
			// before other.
			i = firstName.compareTo(other.firstName)
			if (i == 0) {
				i = lastName.compareTo(other.lastName)
			}
			return i
		}
		// Any non-row item, such as the header, compares as smaller, so rows sort after it.
		return 1
	}

	/**
	 * A null date always sorts after a set date, whatever desc says. Two nulls tie. For example,
	 * with desc true, 9:00 against 8:00 gives 8:00.compareTo(9:00), which is negative, so 9:00
	 * sorts first.
	 */
	private fun compareDates(date1: Date?, date2: Date?, desc: Boolean): Int = when {
		date1 == null && date2 != null -> 1
		date2 == null && date1 != null -> -1
		date1 != null && date2 != null -> when {
				desc -> date2.compareTo(date1)
				else -> date1.compareTo(date2)
			}
		else -> 0
	}

	override fun bind(view: View, listener: View.OnClickListener?) {
		(view.findViewById<ConstraintLayout>(clTerminalItem).background as? LayerDrawable)
			?.findDrawableByLayerId(R.id.bgTerminalShape)
			?.let { it as? GradientDrawable }
			?.also { shape ->
				shape.setStroke(view.dpToPx(2), bgStrokeColor)
				shape.setColor(bgColor)
			}

		view.findViewById<CircleImageView>(workerImage).also {
			it.loadImage(imageUrl, R.dimen.portrait_workforce_size)
		}
		view.findViewById<TextView>(tvName).also {
			it.bindText(name, textColor, sortType.isName)
		}
		view.findViewById<TextView>(tvJobTitleHours).also {
			it.bindText(jobTitleHours, textColor, sortType.isJobTitle)
		}
		view.findViewById<TextView>(tvClockedInTime).also {
			it.bindText(timeInText, textColor, sortType.isClockIn)
		}
		view.findViewById<TextView>(tvClockedOutTime).also {
			it.bindText(timeOutText, textColor, sortType.isClockOut)
		}
		view.findViewById<TextView>(tvStatus).also {
			it.bindText(status, textColor, sortType.isStatus)
		}
		view.findViewById<ImageView>(iconNoPhone).also {
			it.isVisible = isNoPhone
			// The icon is dimmed only when the clock type is known and not clocked in. It stays
			// fully opaque when clockType is null.
			it.alpha = when {
				clockType != null && !clockType.isClockedIn -> 0.54f
				else -> 1.0f
			}
		}

		// itemId is passed with the listener so that clicks can be tied to this row.
		view.setTaggedClickListener(itemId, listener)
	}

	/**
	 * Bold marks the column that the list is currently sorted by.
	 */
	private fun TextView.bindText(text: String, @ColorInt color: Int, bold: Boolean) {
		this.text = text
		this.setTextColor(color)
		this.typeface = when {
			bold -> AppFonts.REGULAR_BOLD
			else -> AppFonts.REGULAR
		}
	}
}
