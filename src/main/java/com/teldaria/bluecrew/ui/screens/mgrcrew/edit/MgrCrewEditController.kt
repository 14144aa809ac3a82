package com.teldaria.bluecrew.ui.screens.mgrcrew.edit

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import com.a.a.e
import com.a.a.f
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.enums.FirebaseParam
import com.teldaria.bluecrew.domain.chat.getColor
import com.teldaria.bluecrew.domain.chat.getString2
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.ui.base.MgrController
import com.teldaria.bluecrew.ui.base.Messages.AlertEvent
import com.teldaria.bluecrew.ui.base.Messages.SnackbarMessage
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.extensions.getString3
import com.teldaria.bluecrew.ui.base.extensions.getText
import com.teldaria.bluecrew.ui.base.extensions.inflateMenuTinted
import com.teldaria.bluecrew.ui.base.extensions.setErrorState
import com.teldaria.bluecrew.ui.base.extensions.setText
import com.teldaria.bluecrew.ui.base.extensions.setupLinear
import com.teldaria.bluecrew.ui.base.widgets.adapter.ItemAdapter
import com.teldaria.bluecrew.ui.base.widgets.listeners.TextWatcherListener
import com.teldaria.bluecrew.ui.screens.mgrcrew.MgrCrewItem
import kotlinx.android.synthetic.main.controller_mgr_crew_edit.view.*

class MgrCrewEditController(bundle: Bundle? = null) : MgrController(bundle), MgrCrewEditContract.View2, View.OnClickListener {

    constructor(crew: MgrCrewItem) : this(bundleOf(
        BUNDLE_CREW to crew
    ))

    override val layoutId = R.layout.controller_mgr_crew_edit
    override val retainsView = true

    // The crew comes from the constructor bundle, so this is null when the controller is built
    // with no bundle.
    val presenter = MgrCrewEditPresenter(this, bundle?.getParcelable<MgrCrewItem>(BUNDLE_CREW))
    private val crewAdapter = ItemAdapter<MgrCrewWorkerItem>(this)
    private val otherAdapter = ItemAdapter<MgrCrewWorkerItem>(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val screenView = super.onCreateView(inflater, container)
        setNavigationBarColor(screenView.getColorCompat(R.color.accent_500))
        screenView.findViewById<Toolbar>(R.id.toolbar).run {
            inflateMenuTinted(R.menu.menu_mgr_crew_edit, screenView.getColorCompat(R.color.white))
            setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.action_confirm -> getScreenView()?.run {
                        logEvent(
                            FirebaseEvent.CLICK,
                            FirebaseParam.CLICKED to "CREW_EDIT_DONE"
                        )
                        // Confirm is blocked while the title is invalid. The field gets focus and
                        // its error is shown, or an empty message if no error is set.
                        if (inputCrewTitle.isInvalid()) {
                            inputCrewTitle.requestFocus()
                            showSheet(SnackbarMessage(inputCrewTitle.error ?: ""))
                        } else {
                            presenter.onConfirmAction()
                        }
                    }
                    R.id.action_delete -> {
                        showSheet(AlertEvent(
                            R.string.alert_delete_crew_msg,
                            R.string.alert_delete_crew_title) {
                            negativeAction()
                            positiveAction(R.string.btn_delete) {
                                // The true argument marks the delete path. It runs only after the
                                // user accepts the alert.
                                presenter.onConfirmAction(true)
                            }
                        })
                    }
                    else -> return@setOnMenuItemClickListener false
                }
                // Only the confirm and delete items count as handled.
                true
            }
        }
        screenView.inputCrewTitle.run {
            // The Material counter only displays the limit; it does not stop longer input.
            counterMaxLength = 20
            isCounterEnabled = true
            setText(presenter.crew.title)
            // A blank loaded title is flagged at once, before any typing.
            setErrorState(getText().isBlank(), R.string.invalid_crew_name_empty)
            editText?.addTextChangedListener(object : TextWatcherListener {
                override fun afterTextChanged(s: Editable?) {
                    presenter.onTitleChanged(s?.toString().orEmpty())
                }
            })
        }
        screenView.rvCrewMembers.setupLinear(crewAdapter)
        screenView.rvAddCrew.setupLinear(otherAdapter)
        return screenView
    }

    override fun setupDrawer(view: View) {
        super.setupDrawer(view)
        setAnalytics("mgr_crew_edit", "MgrCrewEditController")
        presenter.loadCrewsAndWorkers()
    }

    override fun onChangeStarted(changeHandler: e, changeType: f) {
        if (changeType.f) setStatusBarColor(R.color.accent_700.getColor())
        super.onChangeStarted(changeHandler, changeType)
    }

    override fun initRecyclerViews(screenView: View) {
        // The lists are cleared before the base setup, since the view is retained and reused.
        screenView.rvCrewMembers.clearRecycler()
        screenView.rvAddCrew.clearRecycler()
        super.initRecyclerViews(screenView)
    }

    // Back is always consumed; leaving happens directly when nothing changed, or only after the
    // user confirms the discard.
    override fun onBackPressed(): Boolean {
        if (presenter.isUnchanged()) {
            navigateBack()
        } else {
            showSheet(AlertEvent(R.string.alert_discard_changes) {
                negativeAction()
                positiveAction(R.string.btn_discard) {
                    navigateBack()
                }
            })
        }
        return true
    }

    override fun onRestoreState(savedInstanceState: Bundle) {
        super.onRestoreState(savedInstanceState)
        // The edited crew saved in onSaveState is handed back to the presenter, so edits survive
        // state loss.
        savedInstanceState.getParcelable<MgrCrewItem>(BUNDLE_MODIFIED_CREW)?.let {
            presenter.getOriginalCrew(it)
        }
    }

    override fun onSaveState(outState: Bundle) {
        // The current edited crew is saved, not the original one from BUNDLE_CREW.
        outState.putParcelable(BUNDLE_MODIFIED_CREW, presenter.crew)
        super.onSaveState(outState)
    }

    // Each clicked row must carry a Long tag, or this cast throws ClassCastException.
    override fun onClick(v: View) = presenter.toggleWorker(v.tag as Long)

    // A worker is moved between the two adapters, so it sits in only one list at a time.
    override fun addCrewMember(worker: MgrCrewWorkerItem) {
        otherAdapter.removeItem(worker)
        crewAdapter.addItem(worker)
    }

    override fun removeCrewMember(worker: MgrCrewWorkerItem) {
        crewAdapter.removeItem(worker)
        otherAdapter.addItem(worker)
    }

    override fun showMembers(crewWorkers: List<MgrCrewWorkerItem>, otherWorkers: List<MgrCrewWorkerItem>) {
        crewAdapter.setItems(crewWorkers)
        otherAdapter.setItems(otherWorkers)
        getScreenView()?.tvMembers?.setText(R.string.members.getString2(crewWorkers.size))
    }

    override fun navigateBack2() {
        // This goes through onBackPressed so the discard-changes prompt still applies.
        onBackPressed()
    }

    override fun showTitleError(@StringRes messageRes: Int) {
        getScreenView()?.inputCrewTitle?.run {
            // A resource id of 0 clears the error.
            error = if (messageRes == 0) null else getString3(messageRes)
            isErrorEnabled = error != null
        }
    }

    companion object {
        private const val BUNDLE_CREW = "BUNDLE_CREW"
        private const val BUNDLE_MODIFIED_CREW = "BUNDLE_MODIFIED_CREW"
    }
}
