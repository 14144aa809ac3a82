/*
 * Shows the manager's crews in a list and opens the crew editor for a new or tapped crew.
 * onCreateView wires the swipe refresh, list adapter, empty placeholder and FAB, then asks the
 * presenter for a silent network refresh. setupDrawer starts the database observation that feeds
 * showCrews. FAB and row clicks both arrive in onClick.
 */
package com.teldaria.bluecrew.ui.screens.mgrcrew

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.enums.FirebaseParam
import com.teldaria.bluecrew.domain.chat.getColor
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.ui.base.MgrController
import com.teldaria.bluecrew.ui.base.extensions.setupLinear
import com.teldaria.bluecrew.ui.base.widgets.adapter.ItemAdapter
import com.google.android.material.floatingactionbutton.FloatingActionButton

class MgrCrewController(args: Bundle? = null) :
  MgrController(args), MgrCrewContract.View, View.OnClickListener {
  val presenter = MgrCrewPresenterImpl(this)
  override val tabIndex: Int = R.id.nav_mgr_crew
  override val layoutRes: Int = R.layout.controller_mgr_crew

  private val crewAdapter = ItemAdapter<MgrCrewItem>(this)

  /**
   * Passing true lets an empty first crew list open the editor for a new crew, and false prevents
   * that.
   */
  constructor(createCrew: Boolean) : this(bundleOf("BUNDLE_CREATE_CREW" to createCrew))

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
    return super.onCreateView(inflater, container).apply {
      navigationBarColor = getColor(R.color.primary_600)
      findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).setOnRefreshListener {
        presenter.refreshCrews()
      }
      findViewById<RecyclerView>(ViewIds.rvCrews).setupLinear(crewAdapter)
      crewAdapter.emptyState = ItemAdapter.EmptyView(R.layout.view_placeholder, EmptyStateBinder)
      findViewById<FloatingActionButton>(ViewIds.fab).setOnClickListener(this@MgrCrewController)
      // Passes silently, so the presenter hands no refresh layout to refreshWhileSingle for this
      // first load.
      presenter.refreshCrews(true)
    }
  }

  override fun setupDrawer(view: View) {
    super.setupDrawer(view)
    trackScreen("mgr_crew", "MgrCrewController")
    presenter.loadCrews()
  }

  override fun onDestroyView(view: View) {
    clearRecycler(view.findViewById(ViewIds.rvCrews))
    super.onDestroyView(view)
  }

  override fun onClick(v: View) {
    when (v.id) {
      R.id.fab -> {
        logEvent(FirebaseEvent.CLICK, (FirebaseParam.CLICKED to "CREW_CREATE_NEW"))
        openMgrCrewEdit(null)
      }
      else -> {
        // MgrCrewItem.bind tags each row with its itemId, so the tag finds the tapped crew. If
        // nothing matches, nothing happens.
        crewAdapter.items.firstOrNull { it.itemId == v.tag }?.let { crew ->
          logEvent(FirebaseEvent.CLICK, (FirebaseParam.CLICKED to "CREW"))
          openMgrCrewEdit(crew)
        }
      }
    }
  }

  override fun showCrews(crews: List<MgrCrewItem>) {
    crewAdapter.setItems(crews)
    // The flag counts as true when it is absent. It is cleared after the first list, so only the
    // first emission can open the editor on its own. For example, if the screen starts with true
    // and the first list is empty, the editor opens once, and later empty lists do not reopen it.
    if (args.getBoolean("BUNDLE_CREATE_CREW", true) && crews.isEmpty()) openMgrCrewEdit(null)
    args.putBoolean("BUNDLE_CREATE_CREW", false)
  }

  private object EmptyStateBinder : (View) -> (Unit) {
    override fun invoke(view: View) {
      view.findViewById<TextView>(ViewIds.tvEmptyState).setText(R.string.placeholder_no_crews)
    }
  }
}
