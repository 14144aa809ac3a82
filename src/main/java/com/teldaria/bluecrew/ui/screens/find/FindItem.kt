/*
 * Turns one job search result into a row of the find list, holding values that are already
 * formatted for display. bind attaches the click listener, tags the row with the job id and fills
 * each view. It passes the result's sortType to the TextView helper so that only the field
 * matching the current sort is emphasised. itemId and viewType let the adapter identify the row
 * and pick its layout.
 */
package com.teldaria.bluecrew.ui.screens.find

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.data.enums.JobSortType
import com.teldaria.bluecrew.ui.base.extensions.loadImage
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem

/**
 * startDateDrawable is a drawable resource id, startDateTextColor a colour value and vipVisibility
 * a View visibility constant, and bind applies all three to the views unchanged.
 */
data class FindItem(
    private val city: String,
    private val companyLogoUrl: String?,
    private val duration: String,
    private val hours: String,
    private val jobId: String,
    private val sortType: JobSortType,
    private val startDate: String,
    private val startDateDrawable: Int,
    private val startDateTextColor: Int,
    private val title: String,
    private val vipVisibility: Int,
    private val wage: String
) : ListItem {

    private val layoutId = R.layout.item_find

    companion object {
        /**
         * Built once and shared by every item, so binding never creates typefaces.
         */
        private val normalTypeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        private val boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD)
    }

    /**
     * Equal jobIds always give the same itemId.
     */
    override val itemId get() = jobId.hashCode().toLong()

    /**
     * The layout resource id also serves as the view type.
     */
    override val viewType get() = layoutId

    override fun bind(view: View, listener: View.OnClickListener?) {
        view.setOnClickListener(listener)
        // The tag lets a listener shared by all rows read which job was tapped.
        view.tag = jobId
        view.findViewById<ImageView>(ViewIds.Id.ivCompanyLogo).loadImage(
            companyLogoUrl,
            R.dimen.companyLogoSize
        )
        view.findViewById<TextView>(ViewIds.Id.tvJobCity).bindTextView(
            city,
            sortType == JobSortType.DISTANCE
        )
        view.findViewById<TextView>(ViewIds.Id.tvJobDuration).bindTextView(
            duration,
            sortType == JobSortType.DURATION_ASC || sortType == JobSortType.DURATION_DESC
        )
        view.findViewById<TextView>(ViewIds.Id.tvJobHours).bindTextView(
            hours,
            sortType == JobSortType.TIME
        )
        view.findViewById<TextView>(ViewIds.Id.tvJobStartDate).bindTextView(
            startDate,
            sortType == JobSortType.DATE
        )
        view.findViewById<TextView>(ViewIds.Id.tvJobWage).bindTextView(
            wage,
            sortType == JobSortType.PAY
        )
        view.findViewById<TextView>(ViewIds.Id.tvJobStartDate).setBackgroundResource(startDateDrawable)
        view.findViewById<TextView>(ViewIds.Id.tvJobStartDate).setTextColor(startDateTextColor)
        view.findViewById<TextView>(ViewIds.Id.tvJobTitle).text = title
        view.findViewById<TextView>(ViewIds.Id.tvJobVIP).visibility = vipVisibility
    }

    // The field the list is sorted by is shown bold and larger
    private fun TextView.bindTextView(text: String, isBold: Boolean) {
        this.text = text
        // Typeface and size are set on every bind, whether or not the field is emphasised, so a
        // recycled row that was emphasised before goes back to normal 14sp text.
        this.typeface = if (isBold) boldTypeface else normalTypeface
        this.textSize = if (isBold) 16f else 14f
    }

}
