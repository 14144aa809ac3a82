/*
 * Inflates a menu into the toolbar and then tints the icon of each item it holds. Items without an
 * icon are skipped.
 */
package com.teldaria.bluecrew.ui.base.extensions

import androidx.annotation.ColorInt
import androidx.annotation.MenuRes
import androidx.appcompat.widget.Toolbar
import androidx.core.view.forEach

@Suppress("NOTHING_TO_INLINE")
inline fun Toolbar.inflateMenuTinted(@MenuRes menuRes: Int, @ColorInt tintColor: Int) {
    inflateMenu(menuRes)

    menu.forEach {
        it.icon?.applyTint(tintColor)
    }
}
