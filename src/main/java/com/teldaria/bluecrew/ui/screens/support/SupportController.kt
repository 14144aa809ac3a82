/*
 * Shows a vertical, divider-separated list of support categories with one row per SupportType
 * value, and forwards row clicks to a SupportPresenter. Each time the screen attaches, the list is
 * refilled. If the arguments carry a payroll message, the presenter's composer is opened for the
 * payroll type.
 */
package com.teldaria.bluecrew.ui.screens.support

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.SupportType
import com.teldaria.bluecrew.ui.base.UserController
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.extensions.setupLinear
import com.teldaria.bluecrew.ui.base.widgets.adapter.ItemAdapter
import com.teldaria.bluecrew.ui.base.widgets.decorations.LinearDividerDecoration
import com.teldaria.bluecrew.ui.screens.support.SupportPayrollContracts.PayrollView

class SupportController(bundle: Bundle? = null) : UserController(bundle), View.OnClickListener, PayrollView {
    override val layoutRes = R.layout.controller_support

    private val usesToolbar = true
    private val adapter = ItemAdapter<SupportItem>(this)
    private val presenter: SupportPresenter = SupportPresenter(this)

    fun getPresenter(): SupportPresenter = presenter
    /**
     * The drawer lock follows usesToolbar, which is fixed at true, so this screen always reports
     * its drawer as locked.
     */
    override val isDrawerLocked get() = usesToolbar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = super.onCreateView(inflater, container)

        navigationBarColor = view.getColorCompat(R.color.primary_600)

        view.findViewById<RecyclerView>(R.id.recyclerView).setupLinear(adapter)
        view.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(LinearDividerDecoration())

        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        trackScreen("support", "SupportController")
        // Items are rebuilt on every attach, in SupportType declaration order, replacing any
        // earlier list.
        adapter.setItems(SupportType.values().map { SupportItem(it) })

        // A payroll message passed in the arguments opens the composer once, then is consumed.
        getArgs().getString("BUNDLE_PAYROLL")?.let {
            presenter.openMessageComposer(SupportType.PAYROLL, it)
            getArgs().remove("BUNDLE_PAYROLL")
        }
    }

    override fun onClick(v: View) {
        // The clicked view's tag is passed on untyped, and the presenter interprets it.
        presenter.onSupportTypeSelected(v.tag)
    }
}
