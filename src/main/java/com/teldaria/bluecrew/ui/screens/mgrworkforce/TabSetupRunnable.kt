/*
 * Builds the workforce screen's bottom navigation and initial tabs for a given mode, running as a
 * Runnable against contentView. Mode 1 inflates the hours menu, and mode 2 inflates the timeclock
 * menu and adds its five status tabs. Every mode except 3 then inflates ratings and crews, sets
 * three background colors and installs the menu on the bar. Finally the tab container is shown or
 * hidden by tab count.
 */
package com.teldaria.bluecrew.ui.screens.mgrworkforce

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.view.menu.MenuBuilder
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.widgets.BottomNav
import com.google.android.material.tabs.TabLayout

class TabSetupRunnable(private val anchorView: View, private val contentView: View,
                       private val mode: Int, private val controller: MgrWorkforceController)
    : Runnable {

    override fun run() {
        contentView.apply {
            // The mode's own menu is inflated before ratings and crews, so mode 1 fills the menu
            // with hours, then ratings, then crews.
            val nav = MenuBuilder(controller.mainActivity)
            val inflater = controller.mainActivity?.menuInflater
            // Modes other than 1 and 2 hide the bottom navigation
            when (mode) {
                1 -> inflater?.inflate(R.menu.bottom_nav_hours, nav)
                2 -> {
                    inflater?.inflate(R.menu.bottom_nav_timeclock, nav)
                }
                else -> findViewById<BottomNav>(ViewIds.bottomNav).visibility = View.GONE
            }
            // Tabs are cleared before mode 2 adds its own, so running this again does not
            // duplicate them.
            findViewById<TabLayout>(ViewIds.tabLayout).removeAllTabs()
            if (mode != 3) {
                inflater?.inflate(R.menu.bottom_nav_ratings, nav)
                inflater?.inflate(R.menu.bottom_nav_crews, nav)
                // The three colors match the three menus that are inflated when mode is 1 or 2.
                findViewById<BottomNav>(ViewIds.bottomNav).bgColors = intArrayOf(
                        getColorCompat(R.color.primary),
                        getColorCompat(R.color.grey_200),
                        getColorCompat(R.color.accent_500)
                )
                findViewById<BottomNav>(ViewIds.bottomNav).bottomNavMenu = nav
                when (mode) {
                    2 -> controller.addTabs(R.string.tab_all, R.string.tab_not_here, R.string.tab_in, R.string.tab_on_lunch, R.string.tab_out)
                }
            }
            // The container shows only if tabs exist after setup; within this method only mode 2
            // adds any.
            findViewById<LinearLayout>(ViewIds.llTabContainer).visibility =
                    if (findViewById<TabLayout>(ViewIds.tabLayout).tabCount > 0) View.VISIBLE else View.GONE
        }
    }

}
