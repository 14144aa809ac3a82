/*
 * Adds each title to the menu in the collection's iteration order.
 */
package com.teldaria.bluecrew.ui.base.extensions

import android.view.Menu

fun Menu.addTitles(titles: Collection<CharSequence>) = titles.forEach { add(it) }
