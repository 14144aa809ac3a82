/*
 * Vertical LinearLayout holding an action column above a floating button; the button toggles the
 * column, and open and close show or hide the whole widget. setMenuItems inflates menu resources
 * into a MenuBuilder and turns each item into a tappable row whose click closes the column and
 * forwards the item to the listener.
 */
package com.teldaria.bluecrew.ui.base.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.view.forEach
import androidx.core.view.isVisible
import com.teldaria.bluecrew.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * A floating action button that opens a column of actions above it. The actions come from menu
 * resources (one item each); a tapped one closes the column and goes to the [MenuListener].
 */
class FabSpeedDial @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface MenuListener {
        fun onBulkMenuSelected(item: MenuItem)
    }

    private var menuListener: MenuListener? = null

    private val menuItemsLayout = LinearLayout(context).apply {
        id = R.id.menuItemsLayout
        orientation = VERTICAL
        gravity = Gravity.END
        isVisible = false
    }

    private val fab = FloatingActionButton(context).apply {
        id = R.id.fab
        setOnClickListener { menuItemsLayout.isVisible = !menuItemsLayout.isVisible }
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.END
        addView(menuItemsLayout)
        // Adding the column first places it above the button in the vertical layout.
        addView(fab)
    }

    fun setMenuListener(listener: MenuListener?) {
        menuListener = listener
    }

    @SuppressLint("RestrictedApi")
    fun setMenuItems(menuIds: List<Int>) {
        // Each resource is inflated into the same menu, so items come out in resource order;
        // MenuBuilder is restricted library API, hence the suppression.
        val menu = MenuBuilder(context)
        menuIds.forEach { MenuInflater(context).inflate(it, menu) }
        // Old rows are removed so a later call replaces the actions instead of adding to them.
        menuItemsLayout.removeAllViews()
        menu.forEach { item ->
            menuItemsLayout.addView(TextView(context).apply {
                text = item.title
                setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, item.icon, null)
                setOnClickListener {
                    // With no listener set, a tap only closes the column.
                    closeMenu()
                    menuListener?.onBulkMenuSelected(item)
                }
            })
        }
    }

    fun open() {
        isVisible = true
    }

    fun close() {
        // Closing also collapses the column, so the next open shows the button alone.
        closeMenu()
        isVisible = false
    }

    fun closeMenu() {
        menuItemsLayout.isVisible = false
    }

    fun collapse() = close()
}
