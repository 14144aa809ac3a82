/*
 * Reacts to the workforce screen's bottom navigation. Selecting an item rebuilds the tab strip for
 * that section, logs a click event, and then either selects the first tab or pushes the current
 * bottom-nav and tab ids straight to the presenter's tabs stream. Reselecting an item jumps back
 * to the first tab and scrolls the list to the top. Every view lookup goes through rootView, and
 * controller supplies the tab builder, the presenter and the current selection ids.
 */
package com.teldaria.bluecrew.ui.screens.mgrworkforce

import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.enums.FirebaseParam
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.ui.base.widgets.BottomNav
import com.teldaria.bluecrew.ui.base.widgets.FabSpeedDial
import com.google.android.material.tabs.TabLayout

class BottomNavListener(private val rootView: View, private val controller: MgrWorkforceController)
    : BottomNav.NavItemListener {

    override fun onItemReselected(item: MenuItem)
    {
        rootView.apply {
            // getTabAt returns null when the strip has no tabs, as in the hours section, so the
            // fallback below still emits a tab state.
            val firstTab = findViewById<TabLayout>(ViewIds.tabLayout)!!.getTabAt(0)
            if (firstTab != null) {
                firstTab.select()
            } else {
                // With no tab to select, no tab-selection callback can fire, so the state is
                // pushed directly with the controller's current ids.
                controller.presenter.tabs.onNext(
                        MgrWorkforcePresenter.TabState(controller.selectedBottomNavId, controller.selectedTabId)
                )
            }
            // The list scrolls to the top on every reselect, even when the first tab was already
            // selected.
            findViewById<RecyclerView>(ViewIds.recyclerView)!!.smoothScrollToPosition(0)
        }
    }

    override fun onItemSelected(item: MenuItem)
    {
        rootView.apply {
            // Tabs are cleared first so each section starts from an empty strip and the branches
            // below add only their own tabs.
            findViewById<TabLayout>(ViewIds.tabLayout)!!.removeAllTabs()
            val eventValue = when (item.itemId) {
                // Crews gets two fixed tabs, then one tab per crew sorted by title and tagged with
                // its id; crews B and A give All, Favorite, A, B.
                R.id.bn_crews -> {
                    controller.addTabs(R.string.tab_all, R.string.tab_favorite)
                    controller.presenter.crews.sortedBy { it.title }.forEach {
                        findViewById<TabLayout>(ViewIds.tabLayout).addTab(
                                findViewById<TabLayout>(ViewIds.tabLayout).newTab().setText(it.title).setTag(it.id))
                    }
                    "CREWS"
                }
                R.id.bn_hours -> {
                    // Hours adds no tabs and only closes the speed-dial menu, so the strip stays
                    // empty.
                    findViewById<FabSpeedDial>(ViewIds.fabSpeedDial).closeMenu()
                    "HOURS"
                }
                R.id.bn_ratings -> {
                    controller.addTabs(R.string.tab_unrated, R.string.tab_good, R.string.tab_bad, R.string.tab_all)
                    "RATINGS"
                }
                R.id.bn_timeclock -> {
                    controller.addTabs(R.string.tab_all, R.string.tab_not_here, R.string.tab_in, R.string.tab_on_lunch, R.string.tab_out)
                    "TIMECLOCK"
                }
                else -> null
            }
            // An unknown item id gives null and skips logging; hours logs WF_BOTTOM_NAV_HOURS.
            eventValue?.let { value -> logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "WF_BOTTOM_NAV_$value") }
            // The select-all button is shown only when the new section has tabs.
            findViewById<ImageButton>(ViewIds.bSelectAll).visibility =
                    if (findViewById<TabLayout>(ViewIds.tabLayout).tabCount > 0) View.VISIBLE else View.GONE
            val tab = findViewById<TabLayout>(ViewIds.tabLayout).getTabAt(0)
            if (tab != null) tab.select()
            else controller.presenter.tabs.onNext(
                    MgrWorkforcePresenter.TabState(controller.selectedBottomNavId, controller.selectedTabId))
        }
    }

}
