/*
 * Binds one worker's job and shift row in a manager's workforce list into a recycled item layout.
 * Visibilities, texts and flags are held as fields of the item, and bind copies them into the
 * views. Clicks on the row and on the details button both go to a single listener, tagged with
 * this item's itemId.
 */
package com.teldaria.bluecrew.ui.screens.mgrworkforce

import android.util.Size
import android.view.View
import android.widget.TextView
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.ClockType
import com.teldaria.bluecrew.data.enums.Favorite
import com.teldaria.bluecrew.data.enums.ThumbRating
import com.teldaria.bluecrew.data.models.MgrTimestamp
import com.teldaria.bluecrew.domain.chat.dpToPx
import com.teldaria.bluecrew.ui.base.extensions.loadImage
import com.teldaria.bluecrew.ui.base.extensions.setDrawablesRelativeSized
import com.teldaria.bluecrew.ui.base.extensions.setTaggedClickListener
import com.teldaria.bluecrew.ui.base.extensions.updateChildViews
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem
import kotlinx.android.synthetic.main.item_mgr_workforce.view.*

data class MgrWorkforceItem(
    private val checkable: Boolean,
    private val checkboxVisibility: Int,
    val clockedIn: Boolean,
    val crewNames: List<String>,
    private val detailsVisibility: Int,
    val favorite: Favorite,
    private val flexboxVisibility: Int,
    private val hoursVisibility: Int,
    private val hoursTotalVisibility: Int,
    val imageUrl: String?,
    val isChecked: Boolean,
    val jobId: Int,
    val jobExternalId: String,
    val jobTitle: String,
    val lunchRemaining: Int,
    private val minLunch: Int,
    val name: String,
    val noShow: Boolean,
    private val optIcon: Int,
    val phone: String,
    private val rating: ThumbRating,
    val scheduledHours: CharSequence,
    val shift: Int,
    private val time: CharSequence?,
    val totalHours: String,
    val type: ClockType?,
    val timestamps: List<MgrTimestamp>,
    val workerExternalId: String,
    val workerId: Int,
    val workforceId: String
) : ListItem {

    // Packs the three ids into one Long: shift fills the low 12 bits, jobId the next 26 and
    // workerId the rest. The ids stay distinct only while shift is below 4096 and jobId below
    // 2^26. For example, workerId 1, jobId 2 and shift 3 give 2^38 + 8192 + 3.
    override val itemId = (workerId.toLong() shl 38) + (jobId.toLong() shl 12) + shift
    override val viewType = R.layout.item_mgr_workforce

    // Sorts workforce rows by name, and treats any other item type as equal.
    override fun compareTo(other: ListItem): Int {
        return if (other is MgrWorkforceItem) name.compareTo(other.name) else 0
    }

    override fun bind(view: View, listener: View.OnClickListener?) {
        view.cbWorker.visibility = checkboxVisibility
        // The checkbox shows a tick only on checkable rows, while the row's selected state follows
        // isChecked alone.
        view.cbWorker.isChecked = checkable && isChecked
        view.constraintMgrWorkforce.isSelected = isChecked
        view.isClickable = checkable

        with (view) {
            // A recycled view may still hold a listener from an earlier item, so non-checkable
            // rows clear it.
            if (checkable) setTaggedClickListener(itemId, listener)
            else setOnClickListener(null)
        }

        view.tvHours.visibility = hoursVisibility
        view.tvHours.text = time
        view.tvHoursTotal.visibility = hoursTotalVisibility
        view.tvHoursTotal.text = totalHours
        view.tvHoursTotal.setDrawablesRelativeSized(endRes = optIcon, size = iconSize)
        view.flexbox.visibility = flexboxVisibility
        // Crew child views are rebuilt only while the flexbox is shown, with one TextView per crew
        // name.
        if (flexboxVisibility == View.VISIBLE) view.flexbox.updateChildViews(
            crewNames,
            R.layout.item_mgr_workforce_crew
        ) { child, _, elem ->
            (child as TextView).text = elem
        }
        view.tvName.text = name
        view.tvJobTitle.text = jobTitle
        view.workerImage.loadImage(
            imageUrl,
            R.dimen.portrait_workforce_size
        )
        view.bDetails.visibility = detailsVisibility
        // The details button gets the listener even when the row is not checkable.
        view.bDetails.setTaggedClickListener(itemId, listener)
    }

    companion object {
        /**
         * Computed once on first use as a 20dp square for the end icon of the total hours.
         */
        internal val iconSize: Size by lazy { Size(dpToPx(20), dpToPx(20)) }
    }
}
