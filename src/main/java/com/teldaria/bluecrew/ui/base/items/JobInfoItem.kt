/*
 * A job summary row. bind loads the company logo at the companyLogoSize dimension and shows the
 * company name only when it has visible characters. It sets the title and the wage text. The title
 * grows when no company line is shown.
 */
package com.teldaria.bluecrew.ui.base.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.ui.base.extensions.loadImage
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem

data class JobInfoItem(
    private val id: Int,
    private val companyLogo: String?,
    private val companyName: String,
    private val jobTitle: CharSequence,
    private val wage: String
) : ListItem {

    override val viewType: Int = R.layout.item_job_info
    override val itemId: Long = id.toLong()

    override fun bind(view: View, listener: View.OnClickListener?) = view.run {
        findViewById<ImageView>(ViewIds.ivJobInfoLogo).apply {
            loadImage(companyLogo, R.dimen.companyLogoSize)
        }
        findViewById<TextView>(ViewIds.tvJobInfoCompany).apply {
            text = companyName
            // A name made only of spaces counts as blank, so the company line is removed from
            // layout with GONE.
            visibility = if (companyName.isNotBlank()) View.VISIBLE else View.GONE
        }
        findViewById<TextView>(ViewIds.tvJobInfoTitle).apply {
            text = jobTitle
            // The title is 16sp beneath a company name and 20sp when the name is blank, so "  "
            // gives 20sp.
            textSize = if (companyName.isNotBlank()) 16f else 20f
        }
        findViewById<TextView>(ViewIds.tvJobInfoWage).apply {
            text = wage
        }

        // Unit keeps bind's return type as Unit instead of the last TextView.
        Unit
    }
}
