/*
 * Shows one recruiter message in the signup list, binding the text into tvRecruiterMsg and setting
 * its color to black_t87.
 */
package com.teldaria.bluecrew.ui.screens.signup.prequestions

import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.domain.chat.getColor
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem

data class SignupRecruiterMessageItem(
    private val msgId: Int,
    private val message: String
) : ListItem {

    @LayoutRes
    override val viewType: Int = R.layout.subitem_signup_recruiter_msg
    /**
     * The list item id comes straight from msgId, so messages sharing a msgId also share an id.
     */
    override val itemId = msgId.toLong()

    override fun bind(view: View, listener: View.OnClickListener?) {
        view.findViewById<TextView>(R.id.tvRecruiterMsg).text = message
        view.findViewById<TextView>(R.id.tvRecruiterMsg).setTextColor(getColor(R.color.black_t87))
    }
}
