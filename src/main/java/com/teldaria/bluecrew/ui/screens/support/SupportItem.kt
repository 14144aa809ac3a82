/*
 * Shows one SupportType as a list row with its title and message, and tags the row's click with
 * that type for the handler.
 */
package com.teldaria.bluecrew.ui.screens.support

import android.view.View
import android.widget.TextView
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.SupportType
import com.teldaria.bluecrew.ui.base.extensions.messageRes
import com.teldaria.bluecrew.ui.base.extensions.setTaggedClickListener
import com.teldaria.bluecrew.ui.base.extensions.titleRes
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem

data class SupportItem(private val supportType: SupportType) : ListItem {

    override val viewType = R.layout.item_support

    /**
     * The id follows enum position: the constant at ordinal 2 gets id 2.
     */
    override val itemId: Long = supportType.ordinal.toLong()

    override fun bind(view: View, listener: View.OnClickListener?) {
        view.findViewById<TextView>(R.id.tvTitle).setText(supportType.titleRes())
        view.findViewById<TextView>(R.id.tvMessage).setText(supportType.messageRes())
        view.setTaggedClickListener(supportType, listener)
    }

}
