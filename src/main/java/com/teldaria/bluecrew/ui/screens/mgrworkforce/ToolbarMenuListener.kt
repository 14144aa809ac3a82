/*
 * Handles toolbar menu clicks on the workforce screen. The filter action opens a popup of job
 * titles and pushes the chosen title to the presenter's job filter, and refresh asks the presenter
 * to reload crews. The method returns true for these two ids and false for any other id.
 */
package com.teldaria.bluecrew.ui.screens.mgrworkforce

import android.view.Gravity
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.enums.FirebaseParam
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.ui.base.extensions.addTitles
import com.teldaria.bluecrew.ui.base.extensions.getString
import com.teldaria.bluecrew.ui.base.extensions.showPopupMenu

class ToolbarMenuListener(private val rootView: View, private val controller: MgrWorkforceController
) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_filter -> {
                // The filter action's view serves as the popup anchor; if it is not found, nothing
                // is logged or shown.
                rootView.apply { rootView.findViewById<View>(R.id.action_filter)?.let {
                    logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "WF_FILTER_JOBS")
                    controller.presenter.jobTitles.let { titles ->
                        if (titles.isNotEmpty()) {
                            it.showPopupMenu(Gravity.END) { val popupMenu = this
                                // Show all is added first and its text kept, so picking it emits
                                // an empty string to the filter, while any other item emits its
                                // own title.
                                val showAll = rootView.getString(R.string.filter_show_all).apply {
                                    popupMenu.menu.add(this)
                                }
                                popupMenu.menu.addTitles(titles)
                                popupMenu.setOnMenuItemClickListener { menuItem ->
                                    controller.presenter.jobFilter.onNext(
                                        if(menuItem.title == showAll) "" else menuItem.title.toString()
                                    )
                                    true
                                }
                            }
                        }
                    }
                } }
            }
            R.id.action_refresh -> controller.presenter.refreshCrews()
            else -> return false
        }
        return true
    }
}
