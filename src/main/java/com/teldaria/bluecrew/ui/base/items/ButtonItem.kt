/*
 * A list row rendered as a single button. bind sets its start padding, its tinted start and end
 * icons, gravity, text, caps and text color, and adds a click listener tagged with the item id.
 */
package com.teldaria.bluecrew.ui.base.items

import android.view.Gravity
import android.view.View
import android.widget.Button
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.domain.chat.dpToPx
import com.teldaria.bluecrew.domain.chat.getColor
import com.teldaria.bluecrew.ui.base.extensions.setDrawablesRelativeSized
import com.teldaria.bluecrew.ui.base.extensions.setTaggedClickListener
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem

data class ButtonItem(
    private val id: Int,
    private val gravity: Int = Gravity.CENTER_VERTICAL,
    @DrawableRes private val iconStartRes: Int,
    @DrawableRes private val iconEndRes: Int = 0,
    private val isTextAllCaps: Boolean = true,
    private val paddingStartDp: Int = 16,
    private val text: String,
    @ColorInt private val tintColor: Int = defaultColor
) : ListItem {

    companion object {
        /**
         * getColor runs only on the first read of defaultColor. Every later ButtonItem built with
         * the default reuses that value.
         */
        private val defaultColorLazy = lazy { getColor(R.color.primary) }
        private val defaultColor: Int get() = defaultColorLazy.value
    }

    override val viewType: Int = R.layout.item_button
    /**
     * The item id is the constructor id widened to Long, so id 7 becomes 7L.
     */
    override val itemId: Long = id.toLong()

    override fun bind(view: View, listener: View.OnClickListener?) = view.run {
        findViewById<Button>(ViewIds.bJobButton).apply {
            // -1 keeps the start padding from the layout
            if (paddingStartDp != -1) {
                setPaddingRelative(dpToPx(paddingStartDp), paddingTop, paddingEnd, paddingBottom)
            }
            // The icons and the text both use tintColor, so they always match in color.
            setDrawablesRelativeSized(iconStartRes, 0, iconEndRes, 0, tintColor)
            // The item id is passed as the tag, so one shared listener can tell which button was
            // clicked.
            setTaggedClickListener(this@ButtonItem.id, listener)
            setGravity(this@ButtonItem.gravity)
            setText(this@ButtonItem.text)
            setAllCaps(isTextAllCaps)
            setTextColor(tintColor)
        }

        // run yields its last expression, so Unit makes bind return Unit rather than the Button
        // from apply.
        Unit
    }
}
