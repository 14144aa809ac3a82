package com.teldaria.bluecrew.ui.screens.mgrworkforce

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.teldaria.bluecrew.R
import com.google.android.material.tabs.TabLayout

class TabSelectedListener(private val tabLayout: TabLayout, private val rootView: View,
                          private val controller: MgrWorkforceController) : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab) {
        // Tabs carry their string res or crew id as tag; the pair is what the rows are filtered by.
        controller.presenter.tabs.onNext(
                MgrWorkforcePresenter.TabState(controller.selectedBottomNavId, tab.tag as? Int ?: 0))
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
        if (tabLayout.selectedTabPosition == tab.position) {
            rootView.findViewById<RecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(0)
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }
}
