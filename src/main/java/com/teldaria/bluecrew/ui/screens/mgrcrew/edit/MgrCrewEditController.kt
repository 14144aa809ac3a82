/*
 * Screen for editing one crew's title and members. User input goes to MgrCrewEditPresenter, and
 * the presenter's callbacks update two worker lists. The presenter holds the working copy of the
 * crew; it is saved to instance state and restored from it, so unsaved edits survive recreation.
 * The confirm button is blocked while the title shows an error, and delete asks for confirmation
 * first. A tap on a worker row is sent to the presenter by the worker's tag id, and the presenter
 * answers with addCrewMember or removeCrewMember, which move that item from one adapter to the
 * other.
 */
package com.teldaria.bluecrew.ui.screens.mgrcrew.edit

import com.teldaria.bluecrew.ui.base.feedback.Alert as AlertEvent
import com.teldaria.bluecrew.ui.base.feedback.Snack as SnackbarMessage
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.Controller.RetainViewMode
import com.bluelinelabs.conductor.ControllerChangeType
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.enums.FirebaseParam
import com.teldaria.bluecrew.domain.chat.getColor
import com.teldaria.bluecrew.domain.chat.getString
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.ui.base.MgrController
import com.teldaria.bluecrew.ui.base.feedback.Alert
import com.teldaria.bluecrew.ui.base.feedback.Snack
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.extensions.getString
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

    // Puts the crew (which may be null) into the bundle, so the controller can be rebuilt from the
    // bundle alone.
    constructor(crew: MgrCrewItem?) : this(bundleOf(
        BUNDLE_CREW to crew
    ))

    override val layoutRes = R.layout.controller_mgr_crew_edit
    // Keeps the view when the controller detaches instead of destroying it.
    init { retainViewMode = RetainViewMode.RETAIN_DETACH }

    // Built from the bundle's original crew; onRestoreInstanceState may replace presenter.crew
    // later with the edited copy.
    val presenter = MgrCrewEditPresenter(this, bundle?.getParcelable<MgrCrewItem>(BUNDLE_CREW))
    // Both adapters get this controller as their click listener, so every row tap reaches onClick.
    private val crewAdapter = ItemAdapter<MgrCrewWorkerItem>(this)
    private val otherAdapter = ItemAdapter<MgrCrewWorkerItem>(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val screenView = super.onCreateView(inflater, container)
        navigationBarColor = screenView.getColorCompat(R.color.accent_500)
        screenView.findViewById<Toolbar>(R.id.toolbar).run {
            inflateMenuTinted(R.menu.menu_mgr_crew_edit, screenView.getColorCompat(R.color.white))
            setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    // If the view is already gone, nothing runs, but the click still counts as
                    // handled.
                    R.id.action_confirm -> view?.run {
                        logEvent(
                            FirebaseEvent.CLICK,
                            FirebaseParam.CLICKED to "CREW_EDIT_DONE"
                        )
                        // isErrorEnabled is set through showTitleError, so confirm is refused
                        // while the title is invalid, and the snack repeats the error text, or an
                        // empty text when there is none.
                        if (inputCrewTitle.isErrorEnabled) {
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
                            setNegativeAction()
                            setPositiveAction(R.string.btn_delete) {
                                // Only the positive button of the alert passes true; the plain
                                // confirm path calls onConfirmAction without an argument.
                                presenter.onConfirmAction(true)
                            }
                        })
                    }
                    else -> return@setOnMenuItemClickListener false
                }
                true
            }
        }
        screenView.inputCrewTitle.run {
            // The counter shows the length against 20; no code here cuts the text at that length.
            counterMaxLength = 20
            isCounterEnabled = true
            setText(presenter.crew.title)
            // The blank check runs before the watcher is added, so the initial setText does not
            // reach presenter.onTitleChanged.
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
        trackScreen("mgr_crew_edit", "MgrCrewEditController")
        // Runs after the parent's drawer setup; the loaded lists come back through showMembers.
        presenter.loadCrewsAndWorkers()
    }

    override fun onChangeStarted(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        // The status bar colour is set only on enter transitions, and before the parent handles
        // the change.
        if (changeType.isEnter) statusBarColor = getColor(R.color.accent_700)
        super.onChangeStarted(changeHandler, changeType)
    }

    override fun onDestroyView(screenView: View) {
        clearRecycler(screenView.rvCrewMembers)
        clearRecycler(screenView.rvAddCrew)
        super.onDestroyView(screenView)
    }

    override fun handleBack(): Boolean {
        // The back press skips the prompt only when the presenter reports no edits.
        if (presenter.isUnchanged) {
            router.popCurrentController()
        } else {
            showSheet(AlertEvent(R.string.alert_discard_changes) {
                setNegativeAction()
                setPositiveAction(R.string.btn_discard) {
                    router.popCurrentController()
                }
            })
        }
        // Always returns true, so the back press is consumed on both paths.
        return true
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Without a saved copy, the crew taken from the bundle at construction stays in place.
        savedInstanceState.getParcelable<MgrCrewItem>(BUNDLE_MODIFIED_CREW)?.let {
            presenter.crew = it
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the presenter's current crew, including edits not yet confirmed.
        outState.putParcelable(BUNDLE_MODIFIED_CREW, presenter.crew)
        super.onSaveInstanceState(outState)
    }

    // The row's tag must be a Long worker id; any other tag makes this cast throw.
    override fun onClick(v: View) = presenter.toggleWorker(v.tag as Long)

    override fun addCrewMember(worker: MgrCrewWorkerItem) {
        // The worker is removed from one list before being added to the other, so it is never in
        // both adapters.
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
        // The label counts only crew members; for example, three crewWorkers format
        // R.string.members with 3.
        view?.tvMembers?.setText(getString(R.string.members, crewWorkers.size))
    }

    override fun navigateBack() {
        // Navigation asked for by the presenter goes through the same discard-changes check as the
        // back key.
        handleBack()
    }

    // A saved or deleted crew leaves the screen without the discard-changes prompt.
    override fun reloadScreen() {
        router.popCurrentController()
    }

    override fun showTitleError(@StringRes messageRes: Int) {
        view?.inputCrewTitle?.run {
            // A messageRes of 0 clears the error; isErrorEnabled follows it, and that is the flag
            // the confirm action checks.
            error = if (messageRes == 0) null else getString(messageRes)
            isErrorEnabled = error != null
        }
    }

    companion object {
        private const val BUNDLE_CREW = "BUNDLE_CREW"
        private const val BUNDLE_MODIFIED_CREW = "BUNDLE_MODIFIED_CREW"
    }
}
