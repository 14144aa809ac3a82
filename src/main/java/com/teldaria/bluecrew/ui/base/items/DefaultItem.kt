/*
 * A text list row with optional banner styling. bind first sets or clears the row background. It
 * then fills the single TextView with tinted start and end icons, the text and its color. Its
 * gravity, size and typeface all depend on isBanner.
 */
package com.teldaria.bluecrew.ui.base.items

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.domain.chat.getColor
import com.teldaria.bluecrew.ui.base.extensions.setDrawablesRelativeSized
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem

data class DefaultItem(
    private val id: Int,
    @ColorInt private val bgColor: Int = Color.TRANSPARENT,
    @DrawableRes private val iconStartRes: Int,
    @DrawableRes private val iconEndRes: Int = 0,
    private val isBanner: Boolean = false,
    private val text: CharSequence,
    @ColorInt private val tintColor: Int = defaultColor
) : ListItem {

    companion object {
        /**
         * The default text color is resolved on the first read and then shared by every
         * DefaultItem that uses it.
         */
        private val defaultColorLazy = lazy { getColor(R.color.black_t87) }
        private val defaultColor: Int get() = defaultColorLazy.value
    }

    override val viewType: Int = R.layout.item_default
    override val itemId: Long = id.toLong()

    override fun bind(view: View, listener: View.OnClickListener?) = view.run {
        // A zero color clears the row background
        if (bgColor == 0) background = null else setBackgroundColor(bgColor)

        findViewById<TextView>(ViewIds.tvJobItem).apply {
            // The top and bottom ids are 0, so only the start and end icons are requested.
            setDrawablesRelativeSized(
                iconStartRes,
                0,
                iconEndRes,
                0,
                tintColor
            )
            setText(this@DefaultItem.text)
            setTextColor(tintColor)
            // A banner is fully centered at 18sp in sans-serif-medium. A normal row is vertically
            // centered at 14sp with the default typeface.
            setGravity(if (isBanner) Gravity.CENTER else Gravity.CENTER_VERTICAL)
            setTextSize(if (isBanner) 18f else 14f)
            // Both branches set a typeface, so a view bound again for a normal row does not keep a
            // banner's medium face.
            if (isBanner) setTypeface(
                Typeface.create("sans-serif-medium", Typeface.NORMAL)
            ) else setTypeface(
                Typeface.DEFAULT,
                Typeface.NORMAL
            )
        }

        // Unit keeps bind's return type as Unit instead of the TextView yielded by apply.
        Unit
    }
}
