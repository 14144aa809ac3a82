/*
 * Edits a manager crew: it creates a new one, changes its title and members, or deletes it.
 * loadCrewsAndWorkers combines the crew and worker streams to fill existingNames and workers, then
 * refreshWorkerSections splits the workers into members and non-members for the view. Membership
 * is kept in each worker's cancelImageRes: removeIcon means the worker is in the crew. Assigning
 * crew recomputes every icon and redraws the sections. onConfirmAction picks delete, create or
 * update; demo users write straight to the local database, while others call BlueCrewApi first and
 * reload the screen only after that call succeeds.
 */
package com.teldaria.bluecrew.ui.screens.mgrcrew.edit

import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.enums.FirebaseParam
import com.teldaria.bluecrew.data.models.MgrCrew
import com.teldaria.bluecrew.data.util.runInTransaction
import com.teldaria.bluecrew.data.util.observeOnMainThread
import com.teldaria.bluecrew.domain.DatabaseHelper
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.ui.base.BaseDemoFragment
import com.teldaria.bluecrew.ui.base.extensions.addTo
import com.teldaria.bluecrew.ui.base.extensions.refreshWhileCompleting
import com.teldaria.bluecrew.ui.screens.mgrcrew.MgrCrewItem
import com.teldaria.bluecrew.ui.screens.mgrcrew.MgrCrewMapper
import com.crashlytics.android.Crashlytics
import io.reactivex.rxkotlin.Flowables
import java.util.ArrayList
import java.util.Date

class MgrCrewEditPresenter(
    controller: MgrCrewEditController,
    private val originalCrew: MgrCrewItem?
) : BaseDemoFragment(), MgrCrewEditContract.Presenter
{
    companion object {
        // Icon shown on workers that are in the crew (tapping removes them)
        val removeIcon: Int get() { return R.drawable.ic_cancel_24dp }
        // Icon shown on workers that are not in the crew (tapping adds them)
        val addIcon: Int get() { return R.drawable.ic_add_circle_24dp }
    }

    // The unchecked cast throws ClassCastException if the controller does not implement View2.
    val view: MgrCrewEditContract.View2 = controller as MgrCrewEditContract.View2
    override val screenView get() = view

    private var existingNames = listOf<String>()
    private var workers = listOf<MgrCrewWorkerItem>()

    // With no original crew, editing starts from an empty title and an empty worker list.
    var crew: MgrCrewItem =
        originalCrew ?: MgrCrewItem(System.currentTimeMillis(), -1, "", emptyList())
        set(value) {
            field = value

            // Icons are rebuilt from the new workerIds so that every icon matches membership, then
            // the sections are redrawn.
            workers = workers.map {
                it.copy(cancelImageRes = if (value.workerIds.contains(it.externalId)) {
                    removeIcon
                } else {
                    addIcon
                })
            }

            refreshWorkerSections()
        }

    // A new crew whose title is still blank counts as unchanged, so there is nothing to save.
    val isUnchanged get() = (
            crew == originalCrew ||
            (originalCrew == null && crew.title.isBlank())
    )

    fun onConfirmAction(isDelete: Boolean = false)
    {
        // Delete wins over everything else. The worker lists are compared in order, so [1, 2]
        // against [2, 1] counts as a change and leads to updateCrew.
        when {
            isDelete -> deleteCrew()
            originalCrew == null -> createCrew()
            originalCrew.title == crew.title &&
                    originalCrew.workerIds == crew.workerIds -> view.reloadScreen()
            else -> updateCrew()
        }
    }

    fun onTitleChanged(title: String)
    {
        // A result of 0 means no error, and only then is the title stored; an invalid title leaves
        // crew.title at its last valid value. Example: a 21-character title gets the length error.
        // The duplicate check is an exact, case-sensitive match.
        val messageId = when {
            title.isBlank() -> R.string.invalid_crew_name_empty
            title.length > 20 -> R.string.invalid_crew_name_length
            existingNames.contains(title) -> R.string.invalid_crew_name_duplicate
            else -> {
                crew = crew.copy(title = title)
                0
            }
        }

        view.showTitleError(messageId)
    }

    fun toggleWorker(itemId: Long)
    {
        val mgrWorker = workers.firstOrNull {
            it.itemId == itemId
        } ?: return

        // Whether this tap adds or removes the worker is read from the worker's current icon.
        val isAdding = (mgrWorker.cancelImageRes == addIcon)

        val worker = mgrWorker.copy(
            cancelImageRes = if (isAdding) { removeIcon } else { addIcon }
        )

        logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to
                (if (isAdding) "CREW_EDIT_ADD_TO" else "CREW_EDIT_REMOVE_FROM"))

        // This assignment runs the crew setter, which remaps icons and redraws the sections before
        // the add or remove call on the view below.
        crew = crew.copy(
            workerIds = if (isAdding) {
                // distinct keeps the id from appearing twice if it was already listed.
                crew.workerIds.asSequence().plus(worker.externalId).distinct().toList()
            } else {
                // List.minus drops only the first matching id.
                crew.workerIds.minus(worker.externalId)
            }
        )

        workers = workers.toMutableList().apply {
            val i = this.indexOfFirst {
                it.externalId == worker.externalId
            }

            if (i != -1) this[i] = worker
        }

        if (isAdding) {
            view.addCrewMember(worker)
        } else {
            view.removeCrewMember(worker)
        }
    }

    fun loadCrewsAndWorkers()
    {
        val subscription = Flowables.combineLatest(database.mgrCrewStore().observeCrews(),
            database.mgrWorkerStore().observeWorkers()) { crews, workers -> MgrCrewMapper(crews, workers) }
            .observeOnMainThread()
            .subscribe({
                existingNames = it.findCrewTitles(originalCrew?.title)
                // Icons come from the current crew, so members picked before or between emissions
                // survive a reload of the data.
                workers = it.toEditItems { if (crew.workerIds.contains(it)) removeIcon else addIcon }

                refreshWorkerSections()
            }, {
                // Only errors for which reportNonNetworkError returns true are sent to
                // Crashlytics.
                if (it.reportNonNetworkError()) Crashlytics.logException(it.fillInStackTrace())
            })

        subscription.addTo(view.disposable)
    }

    private fun createCrew()
    {
        // Returning while a refresh is in progress stops a second tap from sending the same
        // request twice.
        if (isRefreshing()) return

        if (user.isDemo) {
            // The demo path saves locally without the network and uses the title's hashCode as the
            // crew id.
            DatabaseHelper.runTransaction {
                mgrCrewStore()
                .saveCrew(MgrCrew(crew.title.hashCode(), Date(), crew.title, crew.workerIds))
            }

            view.reloadScreen()
        } else {
            BlueCrewApi.addCrew(crew.title, crew.workerIds)
                .andThen(BlueCrewApi.getCrew(database).ignoreElement())
                .refreshWhileCompleting { view.refreshLayout }
                .observeOnMainThread()
                .subscribe({
                    view.reloadScreen()
                }, {
                    if (it.reportNonNetworkError()) Crashlytics.logException(it.fillInStackTrace())

                    // Retry runs createCrew again with the crew as it is then.
                    view.showError(R.string.alert_update_crew_fail, error = it, onRetry = { createCrew() })
                })
                .addTo(view.disposable)
        }
    }

    private fun deleteCrew()
    {
        if (isRefreshing()) return
        // A crew id of -1 is treated as unsaved, so the screen just reloads.
        if (crew.id == -1) view.reloadScreen()
        else if (user.isDemo) {
            DatabaseHelper.runTransaction {
                mgrCrewStore().deleteCrew(crew.id)

                view.reloadScreen()
            }
        } else {
            logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "CREW_EDIT_DELETE")

            // The local row is removed through runInTransaction on the database, chained after the
            // API delete.
            BlueCrewApi.deleteCrew(crew.id).runInTransaction(database) {
                mgrCrewStore().deleteCrew(crew.id)
            }
            .observeOnMainThread()
            .refreshWhileCompleting { view.refreshLayout }
            .subscribe({
                view.reloadScreen()
            }, {
                if (it.reportNonNetworkError()) Crashlytics.logException(it.fillInStackTrace())

                view.showError(R.string.alert_delete_crew_fail, error = it, onRetry = { deleteCrew() })
            })
            .addTo(view.disposable)
        }
    }

    private fun updateCrew()
    {
        if (isRefreshing()) return
        if (user.isDemo) {
            saveAndHide()
        } else {
            // The rename event is logged only when the title differs from the original.
            if (originalCrew != null && originalCrew.title != crew.title) logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "CREW_EDIT_RENAME")

            BlueCrewApi.updateCrew(crew.id, crew.title, crew.workerIds)
                .observeOnMainThread()
                .refreshWhileCompleting { view.refreshLayout }
                .subscribe({
                    // The local copy is saved only after the server accepts the update.
                    saveAndHide()
                }, {
                    if (it.reportNonNetworkError()) Crashlytics.logException(it.fillInStackTrace())

                    view.showError(R.string.alert_update_crew_fail, error = it, onRetry = { updateCrew() })
                })
                .addTo(view.disposable)
        }
    }

    private fun saveAndHide()
    {
        DatabaseHelper.runTransaction {
            // The original createdAt is kept, so an update does not change the creation time.
            mgrCrewStore().saveCrew(MgrCrew(crew.id, Date(crew.createdAt), crew.title, crew.workerIds))
        }

        view.reloadScreen()
    }

    private fun refreshWorkerSections()
    {
        val added = ArrayList<MgrCrewWorkerItem>()
        val other = ArrayList<MgrCrewWorkerItem>()

        for (worker in workers) {
            // Members are told apart from the rest purely by icon, which the crew setter keeps in
            // step with workerIds.
            if (worker.cancelImageRes == removeIcon) {
                added += worker
            } else {
                other += worker
            }
        }

        val (crewed, uncrewed) = added to other
        view.showMembers(crewed, uncrewed)
    }
}
