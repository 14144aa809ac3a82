/*
 * Builds one day's workforce list and turns actions on selected workers into server calls and
 * local database writes. loadWorkforce combines database streams for that day's workshifts with
 * the filter, tab and checked-worker subjects, then pushes the result into crews, jobTitles and
 * screenView.showWorkers. The rating, favorite, crew, clock, chat and menu methods act on whatever
 * selection the view passes in. In demo mode they update only the database and show feedback;
 * otherwise they call BlueCrewApi first. Every subscription is added to screenView.disposable, and
 * crews stays empty until loadWorkforce has emitted once.
 */
package com.teldaria.bluecrew.ui.screens.mgrworkforce

import com.teldaria.bluecrew.ui.base.feedback.Snack as SnackbarMessage
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.applozic.mobicomkit.api.people.ChannelInfo
import com.applozic.mobicomkit.channel.service.ChannelService
import com.applozic.mobicommons.people.channel.Channel
import com.applozic.mobicommons.people.channel.ChannelMetadata
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.ClockType
import com.teldaria.bluecrew.data.enums.Favorite
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.enums.FirebaseParam
import com.teldaria.bluecrew.data.enums.ThumbRating
import com.teldaria.bluecrew.data.models.Day
import com.teldaria.bluecrew.data.models.MgrCrew
import com.teldaria.bluecrew.data.models.MgrJob
import com.teldaria.bluecrew.data.models.MgrTimestamp
import com.teldaria.bluecrew.data.models.MgrWorker
import com.teldaria.bluecrew.data.models.MgrWorkshift
import com.teldaria.bluecrew.data.util.Flow8
import com.teldaria.bluecrew.data.util.SubjectFactory
import com.teldaria.bluecrew.data.util.observeOnMainThread
import com.teldaria.bluecrew.data.util.runInTransaction
import com.teldaria.bluecrew.data.util.subscribeOnComputation
import com.teldaria.bluecrew.data.util.subscribeOnIo
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.DatabaseHelper
import com.teldaria.bluecrew.domain.chat.isNetworkError
import com.teldaria.bluecrew.domain.chat.getQuantityString
import com.teldaria.bluecrew.domain.chat.getString
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.chat.putPrefs
import com.teldaria.bluecrew.domain.chat.removePrefs
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.models.bodies.RatingsItemBody
import com.teldaria.bluecrew.domain.models.responses.ClockResponse
import com.teldaria.bluecrew.ui.base.BaseDemoFragment
import com.teldaria.bluecrew.ui.base.extensions.addTo
import com.teldaria.bluecrew.ui.base.extensions.refreshWhileObserving
import com.teldaria.bluecrew.ui.base.extensions.refreshWhileSingle
import com.teldaria.bluecrew.ui.base.extensions.updateWorker
import com.teldaria.bluecrew.ui.base.extensions.updateWorkshift
import com.teldaria.bluecrew.ui.base.feedback.Alert
import com.teldaria.bluecrew.ui.base.feedback.Snack
import com.crashlytics.android.Crashlytics
import com.google.android.material.snackbar.Snackbar
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function9
import io.reactivex.subjects.BehaviorSubject
import java.util.Date
import kotlin.properties.Delegates

/**
 * Presenter that owns the screen's reactive state; the controller passed in must also implement
 * MgrWorkforceContract.View, or the cast on the next line throws ClassCastException during
 * construction.
 */
class MgrWorkforcePresenter(
    controller: MgrWorkforceController,
    val day: Day
) : BaseDemoFragment(), MgrWorkforceContract.Presenter {

    override val screenView: MgrWorkforceContract.View = controller as MgrWorkforceContract.View

    /**
     * Written only by the loadWorkforce subscriber. toggleCrewMembership and loadMenuOptions read
     * it, so both see an empty list until the first emission.
     */
    var crews: List<MgrWorkforceCrewItem> = emptyList()
        private set

    /**
     * Job titles for this [day].
     */
    var jobTitles: List<String> by Delegates.observable(emptyList()) { _, old, new ->
        if (old != new) {
            // A changed list of titles asks the view to refresh. Assigning an equal list does
            // nothing, so repeated emissions with the same titles cause no extra redraws.
            screenView.onRefresh()
        }
    }

    /**
     * Starts as an empty string, so combineLatest in loadWorkforce gets a value at once. A blank
     * value also clears the stored "filter" preference.
     */
    val jobFilter: BehaviorSubject<String> = SubjectFactory.createDefaultSubject("")
    /**
     * Starts at TabState(0, 0), which matches none of the bottom-nav ids checked in
     * loadMenuOptions, so no tab-specific menu items appear until a real tab is pushed.
     */
    val tabs: BehaviorSubject<TabState> = SubjectFactory.createDefaultSubject(TabState(0, 0))

    /**
     * Value type for the selected bottom-nav item and tab. Two instances with the same pair of ids
     * compare equal.
     */
    class TabState(val bottomNavId: Int, val tabTag: Int) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TabState) return false
            if (bottomNavId != other.bottomNavId) return false
            if (tabTag != other.tabTag) return false
            return true
        }

        override fun hashCode(): Int {
            // Combines both ids in the usual 31-multiplier way; for TabState(1, 2) the result is
            // 31 * 1 + 2 = 33.
            var result = bottomNavId.hashCode()
            result = 31 * result + tabTag.hashCode()
            return result
        }

        override fun toString(): String {
            return "Tabs(bottomNavId=$bottomNavId, tabTag=$tabTag)"
        }
    }

    /**
     * IDs of the checked workers.
     */
    val checkedWorkforceIds: BehaviorSubject<List<String>> = SubjectFactory
        .createDefaultSubject(emptyList())

    /**
     * Disposing the previous pipeline first keeps a single live subscription, so calling this
     * again does not stack duplicate showWorkers updates.
     */
    fun loadWorkforce() {
        refreshDisposable?.dispose()

        // switchMap drops the inner combine whenever the day's workshift list changes, and
        // rebuilds the job and worker queries for the new set of ids.
        refreshDisposable = database.mgrWorkshiftStore()
            .observeWorkshifts(day.dateRange.start, day.dateRange.endInclusive)
            .switchMap { workshifts ->
                val workerIds = ArrayList<Int>()
                // Gathers scheduled worker ids and onsite ids from every shift. Duplicates are
                // removed only when the worker query is built.
                for (workshift in workshifts) {
                    workerIds.addAll(
                        workshift.scheduled.asSequence()
                            .map { it.id }
                            .plus(workshift.onsite)
                            .toList()
                    )
                }

                // Groups the eight streams that are combined below. The job query uses each
                // distinct jobId once, and the day is wrapped in Flowable.just so it appears in
                // every emission.
                val flows = Flow8(
                    database.mgrJobStore().observeJobsByIds(
                        workshifts.asSequence().map { it.jobId }.distinct().toList()
                    ),
                    database.mgrWorkerStore().observeWorkersByIds(workerIds.distinct()),
                    database.mgrCrewStore().observeCrews(),
                    database.mgrTimestampStore().observeTimestamps(),
                    checkedWorkforceIds.toFlowable(BackpressureStrategy.LATEST),
                    jobFilter.toFlowable(BackpressureStrategy.LATEST)
                        .doOnNext {
                            // Keep the current filter in the stored session values
                            if (it.isBlank()) {
                                // Stored as a side effect each time the filter emits, before the
                                // combined value is built.
                                prefs.removePrefs("filter")
                            } else {
                                prefs.putPrefs("filter" to it)
                            }
                        },
                    tabs.toFlowable(BackpressureStrategy.LATEST)
                        .doOnNext { screenView.showEmptyState() },
                    Flowable.just(day)
                )

                // Re-emit the workforce whenever any of its sources changes
                Flowable.combineLatest(
                    Flowable.just(workshifts),
                    flows.f1,
                    flows.f2,
                    flows.f3,
                    flows.f4,
                    flows.f5,
                    flows.f6,
                    flows.f7,
                    flows.f8,
                    Function9 { shifts: List<MgrWorkshift>, jobs: List<MgrJob>, workers: List<MgrWorker>, crewList: List<MgrCrew>, timestamps: List<MgrTimestamp>, checkedIds: List<String>, filter: String, tab: TabState, currentDay: Day ->
                        MgrWorkforceData(shifts, jobs, workers, crewList, timestamps, checkedIds, filter, tab, currentDay)
                    }
                )
            }
            .map { Triple(it.crews, it.jobTitles, it.toMgrWorkforceItems()) }
            .observeOnMainThread()
            .subscribe({ (newCrews, newJobTitles, workers) ->
                crews = newCrews
                // crews is assigned before jobTitles, so a refresh triggered by the jobTitles
                // observer already sees the new crews.
                jobTitles = newJobTitles
                screenView.showWorkers(workers)
            }, LogErrorConsumer)
            .addTo(screenView.disposable)
    }

    /**
     * Returns at once while isRefreshing() reports true. With an empty list nothing is sent, but
     * the empty state has already been shown.
     */
    fun rateWorkers(workers: List<MgrWorkforceItem>, rating: ThumbRating) {
        if (isRefreshing()) {
            return
        }
        screenView.showEmptyState()

        // Runs only after a successful server call, or right away in demo mode, so local ratings
        // are written only once the server has accepted them.
        val onRated = {
            screenView.showSheet(
                SnackbarMessage(
                    text = getString(R.string.snack_ratings_received)
                )
            )
            val shifts = workers.mapTo(LinkedHashSet()) { Pair(it.jobId, it.shift) }
            for ((jobId, shiftId) in shifts) {
                // One database update runs per distinct (jobId, shift) pair. For example, two
                // selected workers on the same job and shift give one update, not two.
                database.mgrWorkshiftStore()
                    .updateWorkshift(jobId, shiftId) { ws ->
                        val workerRatings = ws.workerRatings
                        for (worker in workers) {
                            // Every selected worker's id goes into each listed workshift's rating
                            // map, with the same rating for all.
                            workerRatings.put(worker.workerId, rating)
                        }
                        ws.copy(workerRatings = workerRatings)
                    }
                    .addTo(screenView.disposable)
            }
        }

        if (workers.isNotEmpty()) {
            if (user.isDemo) {
                onRated()
            } else {
                val body: List<RatingsItemBody> = workers.map { worker ->
                    RatingsItemBody(
                        worker.workerExternalId,
                        rating.rating,
                        worker.jobExternalId
                    )
                }
                // All ratings go to the server in a single request. A failure goes only to
                // LogErrorConsumer, so no local change and no snack follow.
                BlueCrewApi.recordRatings(body)
                    .observeOnMainThread()
                    .subscribe({ onRated() }, LogErrorConsumer)
                    .addTo(screenView.disposable)
            }
        }
    }

    /**
     * Same early return and empty-state call as rateWorkers.
     */
    fun favoriteWorkers(workers: List<MgrWorkforceItem>) {
        if (isRefreshing()) {
            return
        }
        screenView.showEmptyState()

        // Marks one worker as FAVORITE locally and shows a snack whose count is the size of the
        // whole selection, not 1.
        val favoriteWorker = { wkr: MgrWorkforceItem ->
            database.mgrWorkerStore()
                .updateWorker(wkr.workerId) { it.copy(favorite = Favorite.FAVORITE) }
                .addTo(screenView.disposable)
            screenView.showSheet(
                SnackbarMessage(
                    text = getString(
                        R.string.snack_added_to,
                        workers.size.toString(),
                        getString(R.string.snack_favorites)
                    )
                )
            )
        }

        // Outside demo mode each worker gets its own addFavorite request. Each success updates
        // only that worker and shows its own snack.
        for (worker in workers) {
            if (user.isDemo) {
                favoriteWorker(worker)
            } else {
                BlueCrewApi.addFavorite(worker.jobExternalId, worker.workerExternalId)
                    .observeOnMainThread()
                    .subscribe({ favoriteWorker(worker) }, LogErrorConsumer)
                    .addTo(screenView.disposable)
            }
        }
    }

    /**
     * The crew passed in already holds the reduced member list. workers is only the removed ids,
     * used for the request body and the snack count.
     */
    private fun removeWorkersFromCrew(crew: MgrWorkforceCrewItem, workers: List<String>) {
        if (isRefreshing()) {
            return
        }
        screenView.showEmptyState()

        val crew = MgrCrew(crew.id, crew.createdAt, crew.title, crew.workerIds)

        // The local crew row is saved before the server call and does not depend on it, so a
        // failed request leaves the local change in place.
        DatabaseHelper.runTransaction {
            mgrCrewStore().saveCrew(crew)
        }

        if (user.isDemo) {
            showRemovedSnack(workers.size, crew.title)
        } else {
            BlueCrewApi.removeCrewUsers(crew.id, workers)
                .observeOnMainThread()
                .subscribe({
                    showRemovedSnack(workers.size, crew.title)
                }, LogErrorConsumer)
                .addTo(screenView.disposable)
        }
    }

    /**
     * count is the number of ids that were really new, which toggleCrewMembership works out. The
     * crew holds the full merged member list.
     */
    private fun addWorkersToCrew(crew: MgrWorkforceCrewItem, count: Int) {
        if (isRefreshing()) {
            return
        }
        screenView.showEmptyState()

        val crew = MgrCrew(crew.id, crew.createdAt, crew.title, crew.workerIds)

        DatabaseHelper.runTransaction {
            mgrCrewStore().saveCrew(crew)
        }

        if (user.isDemo) {
            showAddedSnack(count, crew.title)
        } else {
            // The request sends the crew's whole merged member list, not only the ids that were
            // added.
            BlueCrewApi.addCrewUsers(crew.id, crew.workerIds)
                .observeOnMainThread()
                .subscribe({
                    showAddedSnack(count, crew.title)
                }, LogErrorConsumer)
                .addTo(screenView.disposable)
        }
    }

    /**
     * A crew is offered when, for adding, at least one selected worker is not yet in it, or, for
     * removing, at least one is. Membership is matched by crew title within each worker's
     * crewNames.
     */
    fun toggleCrewMembership(workers: List<MgrWorkforceItem>, add: Boolean) {
        val crewsForMembership = crews.filter { crew ->
            workers.any { r -> r.crewNames.contains(crew.title) != add }
        }

        // Nothing is shown if the selection is empty or no crew qualifies. Otherwise a list dialog
        // of the qualifying crew titles opens.
        if (workers.isNotEmpty() && crewsForMembership.isNotEmpty()) {
            val targets = workers.map { it.workerExternalId }

            val r = Alert(
                messageId = if (add) R.string.btn_crew_add else R.string.btn_crew_remove,
                init = {
                    val titles = Array(crewsForMembership.size) { crewsForMembership[it].title }
                    setItemsAction(titles) { _, index ->
                        val foundCrew = crewsForMembership[index]

                        if (add) {
                            // Adding to crew
                            val newWorkers = foundCrew.workerIds.asSequence()
                                .plus(targets)
                                .distinct()
                                .toList()
                            // distinct keeps existing members from being counted twice. For
                            // example, crew [a, b] plus targets [b, c] gives [a, b, c], and the
                            // count passed on is 3 - 2 = 1.
                            val newCrew = foundCrew.copy(workerIds = newWorkers)

                            addWorkersToCrew(newCrew, newCrew.workerIds.size - foundCrew.workerIds.size)
                        } else {
                            // Removing from crew
                            val newWorkers = foundCrew.workerIds - targets
                            val newCrew = foundCrew.copy(workerIds = newWorkers)

                            // List subtraction drops every id found in targets. For example, [a,
                            // b, c] minus targets [b, d] leaves [a, c], so removed is [b] and the
                            // snack reports 1.
                            val removed = foundCrew.workerIds - newCrew.workerIds
                            removeWorkersFromCrew(newCrew, removed)
                        }
                    }
                }
            )
            screenView.showSheet(r)
        }
    }

    /**
     * Despite the name, this resets the favorite flag to DEFAULT and calls removeFavorite; worker
     * rows are saved again, not deleted.
     */
    fun deleteWorkers(workers: List<MgrWorkforceItem>) {
        if (isRefreshing()) {
            return
        }
        screenView.showEmptyState()

        val ids = workers.map { it.workerId }
        // firstOrError reads the current rows once, so the transaction does not run again on later
        // database changes.
        database.mgrWorkerStore().observeWorkersByIds(ids).firstOrError()
            .runInTransaction(database) { wkrs ->
                mgrWorkerStore().saveWorkers(wkrs.map { it.copy(favorite = Favorite.DEFAULT) })
            }
            .subscribe({ }, LogErrorConsumer)
            .addTo(screenView.disposable)

        // The local reset above already runs whatever the server answers. Outside demo mode each
        // successful per-worker call shows a snack counting the whole selection.
        if (user.isDemo) {
            showRemovedFromFavoritesSnack(workers.size)
        } else {
            workers.forEach { worker ->
                BlueCrewApi.removeFavorite(worker.workerExternalId)
                    .observeOnMainThread()
                    .subscribe({
                        showRemovedFromFavoritesSnack(workers.size)
                    }, LogErrorConsumer)
                    .addTo(screenView.disposable)
            }
        }
    }

    /**
     * Skipped while a refresh is already running. Demo mode only shows the spinner for 250 ms.
     */
    fun refreshCrews() {
        if (isRefreshing()) {
            return
        }

        if (user.isDemo) {
            val refreshLayout = screenView.refreshLayout
            refreshLayout?.isRefreshing = true
            Handler(Looper.getMainLooper())
                .postDelayed({
                    refreshLayout?.isRefreshing = false
                }, 250L)
            return
        }

        val startDuration = System.currentTimeMillis()

        // Crews are fetched first, then company jobs, in sequence through flatMap.
        // refreshWhileSingle ties the spinner to this chain.
        BlueCrewApi.getCrew(database)
            .refreshWhileSingle { screenView.refreshLayout }
            .flatMap {
                BlueCrewApi.getCompanyJobs(database, user.companyId)
            }
            .observeOnMainThread()
            .subscribe({
                // Logs the time in milliseconds from just before the crew request until the jobs
                // request succeeds.
                logEvent(
                    FirebaseEvent.REFRESH,
                    FirebaseParam.SCREEN to "MGR_WORKFORCE",
                    FirebaseParam.DURATION to System.currentTimeMillis() - startDuration
                )
            }, LogErrorConsumer)
            .addTo(screenView.disposable)
    }

    /**
     * Collects worker external ids, appends the user's own id and removes duplicates, so a worker
     * listed twice counts once.
     */
    fun startGroupChat(context: Context, workers: List<MgrWorkforceItem>) {
        val recipients = workers.asSequence()
            .map { it.workerExternalId }
            .plus(user.externalId)
            .distinct()
            .toList()

        // With exactly one selected worker the list is [worker, user], so index 0 is the worker.
        // An empty selection leaves one entry and goes to the group branch.
        if (recipients.size == 2) {
            // The list also holds the user, so two entries mean a chat with a single worker.
            val workerApplozicId = recipients[0]
            screenView.navCrewChat(
                null, null, user.companyName,
                null, workerApplozicId
            )
        } else {
            // The group id comes from the recipient list's hash, so the same recipients in the
            // same order always give the same client group id.
            val groupId = recipients.hashCode().toString()
            val groupInfo = ChannelInfo(
                user.companyName,
                recipients
            ).apply {
                setType(Channel.GroupType.PRIVATE.value.toInt())

                setImageUrl(user.profileUrl)

                // Group subscriber actions/events
                setChannelMetadata(ChannelMetadata().apply {
                    // Template strings for group events; :adminName, :groupName and :userName are
                    // placeholders in the template text.
                    setCreateGroupMessage(":adminName created :groupName")
                    setAddMemberMessage(":adminName added :userName")
                    setRemoveMemberMessage(":adminName removed :userName")
                    setGroupNameChangeMessage(":userName changed group name :groupName")
                    setJoinMemberMessage(":userName joined")
                    setGroupLeftMessage(":userName left group :groupName")
                    setGroupIconChangeMessage(":userName changed icon")
                    setDeletedGroupMessage(":adminName deleted group :groupName")
                })

                setAdmin(user.companyName)

                setClientGroupId(groupId)
            }

            // createChannel runs on the IO scheduler. Navigation to the group chat happens on the
            // main thread only after it finishes without error.
            Completable
                .fromAction {
                    ChannelService.getInstance(context).createChannel(groupInfo)
                }
                .subscribeOnIo()
                .observeOnMainThread()
                .subscribe({
                    screenView.navCrewChat(
                        groupId, null,
                        user.companyName
                    )
                }, LogErrorConsumer)
                .addTo(screenView.disposable)
        }
    }

    /**
     * layoutIndex is passed on only to the snack, where a positive value adds a follow-up notice
     * about unfinished lunch breaks.
     */
    fun clockWorkers(
        workforce: List<MgrWorkforceItem>,
        layoutIndex: Int,
        type: ClockType
    ) {
        screenView.showEmptyState()

        if (user.isDemo) {
            // One Date is taken for the whole batch, so every demo timestamp shares the same time.
            val time = Date()
            val refreshLayout = screenView.refreshLayout
            refreshLayout?.isRefreshing = true
            Handler(Looper.getMainLooper()).postDelayed({
                refreshLayout?.isRefreshing = false
                try {
                    DatabaseHelper.runTransaction {
                        // Each demo timestamp's id is the hash of System.nanoTime() read for that
                        // worker.
                        mgrTimestampStore().saveTimestamps(workforce.map { r ->
                            MgrTimestamp(
                                System.nanoTime().hashCode(),
                                time,
                                r.jobId,
                                false,
                                r.shift,
                                type,
                                r.workerId
                            )
                        })
                    }
                } catch (e: Exception) {
                    // Only errors that isNetworkError matches are logged; other failures in the
                    // demo save are swallowed.
                    if (e.isNetworkError()) {
                        Crashlytics.logException(e.fillInStackTrace())
                    }
                }
            }, 100L)
            return
        }

        for (worker in workforce) {
            // One clock request per worker. retry(2) resubscribes up to twice after an error, so a
            // request can run three times before LogErrorConsumer gets the error.
            BlueCrewApi.clockJob(
                jobId = worker.jobExternalId,
                shift = worker.shift,
                workerId = worker.workerExternalId,
                type = type
            )
                .refreshWhileObserving { screenView.refreshLayout }
                .retry(2L)
                .subscribe(ClockResponseConsumer, LogErrorConsumer)
                .addTo(screenView.disposable)
        }

        // The snack appears right after the requests are started, without waiting for their
        // results.
        showClockSnack(workforce.size, layoutIndex, type)
    }

    /**
     * Rebuilds the action-menu resource list for the current selection off the main thread. The
     * previous run is disposed so an older result cannot overwrite a newer one.
     */
    fun loadMenuOptions(checkedWorkers: List<MgrWorkforceItem>) {
        menuDisposable?.dispose()

        menuDisposable = Observable.just(checkedWorkers)
            .subscribeOnComputation()
            .map { checked ->
                val items = ArrayList<Int>()
                // An empty selection yields an empty list, which hides all actions. Otherwise
                // messaging is always offered.
                if (checked.isNotEmpty()) {
                    items.add(R.menu.fsd_message)
                    // Reads the latest tab once per call. A tab change alone does not rebuild the
                    // menu.
                    when (tabs.value?.bottomNavId) {
                        R.id.bn_timeclock -> {
                            // For example, one worker at SHIFT_START with clockedIn true gets
                            // lunch start and shift end, but not shift start.
                            if (checked.any { it.type == ClockType.SHIFT_END || it.type == null }) {
                                items.add(R.menu.fsd_shift_start)
                            }
                            if (checked.any { it.type == ClockType.SHIFT_START }) {
                                items.add(R.menu.fsd_lunch_start)
                            }
                            if (checked.any { it.type == ClockType.LUNCH_START }) {
                                items.add(R.menu.fsd_lunch_end)
                            }
                            if (checked.any { it.clockedIn }) {
                                items.add(R.menu.fsd_shift_end)
                            }
                        }
                        R.id.bn_ratings -> {
                            items.add(R.menu.fsd_rate_good)
                            items.add(R.menu.fsd_rate_bad)
                        }
                        R.id.bn_crews -> {
                            if (checked.any { it.favorite != Favorite.FAVORITE }) {
                                items.add(R.menu.fsd_favorite_add)
                            }
                            if (checked.any { it.favorite == Favorite.FAVORITE }) {
                                items.add(R.menu.fsd_favorite_remove)
                            }
                            // A worker is in fewer crews than exist when its crewNames size
                            // differs from the total, so adding to a crew is still possible.
                            if (checked.any { it.crewNames.size != crews.size }) {
                                items.add(R.menu.fsd_crew_add)
                            }
                            if (checked.any { it.crewNames.isNotEmpty() }) {
                                items.add(R.menu.fsd_crew_remove)
                            }
                            items.add(R.menu.fsd_crew_edit)
                        }
                    }
                }
                items
            }
            .observeOnMainThread()
            .subscribe({ r ->
                screenView.setSelectedIndices(r)
            }, LogErrorConsumer)
            .addTo(screenView.disposable)
    }

    /**
     * Holds the live loadWorkforce pipeline so the next call can dispose it.
     */
    private var refreshDisposable: Disposable? = null

    /**
     * Holds the last menu computation so a newer call can cancel it.
     */
    private var menuDisposable: Disposable? = null

    ///////////////////////////////////////////////////////////////////////////
    // Snacks
    ///////////////////////////////////////////////////////////////////////////

    private fun showAddedSnack(count: Int, title: String) {
        // Message reads from snack_added_to with the count and crew title filled in.
        val r = SnackbarMessage(
            text = getString(R.string.snack_added_to, count.toString(), title)
        )
        screenView.showSheet(r)
    }

    private fun showRemovedSnack(count: Int, title: String) {
        val r = SnackbarMessage(
            text = getString(R.string.snack_removed_from, count.toString(), title)
        )
        screenView.showSheet(r)
    }

    private fun showRemovedFromFavoritesSnack(count: Int) {
        val r = SnackbarMessage(
            text = getString(R.string.snack_removed_from, count.toString(), getString(R.string.snack_favorites))
        )
        screenView.showSheet(r)
    }

    private fun showClockSnack(count: Int, layoutIndex: Int, type: ClockType) {
        // Stops the refresh spinner before the message appears.
        screenView.refreshLayout?.isRefreshing = false

        val r = SnackbarMessage(
            text = buildString {
                // Builds text such as the count, a space, then the lowercased status label, chosen
                // by clock type. Any type other than the three named ones uses the clocked-out
                // label.
                append(count)
                append(' ')
                append(when (type) {
                    ClockType.SHIFT_START -> getString(R.string.clocked_in)
                    ClockType.LUNCH_START -> getString(R.string.snack_lunch_start)
                    ClockType.LUNCH_END -> getString(R.string.snack_lunch_end)
                    else -> getString(R.string.clocked_out)
                }.toLowerCase())
            },
            action = { val snackbar = this
                if (layoutIndex > 0) {
                    // Once this snack is gone, tell how many lunch breaks are still open
                    snackbar.addCallback(object : Snackbar.Callback() {
                        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                            super.onDismissed(transientBottomBar, event)
                            // The callback removes itself first, so the follow-up notice is shown
                            // once per dismissal of this snack.
                            snackbar.removeCallback(this)
                            // The plural form and the number shown both come from layoutIndex.
                            screenView.showSheet(
                                SnackbarMessage(
                                    text = getQuantityString(
                                        R.plurals.snack_lunch_break_unfinished,
                                        layoutIndex,
                                        layoutIndex
                                    )
                                )
                            )
                        }
                    })
                }
            }
        )
        screenView.showSheet(r)
    }

    /**
     * Shared error handler for every subscription here. Errors that isNetworkError matches are
     * logged to Crashlytics and all others are dropped without logging.
     */
    private object LogErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            if (t.isNetworkError()) {
                Crashlytics.logException(t.fillInStackTrace())
            }
        }
    }

    /**
     * Accepts the clock response and ignores it; the clock flow acts only on success or error.
     */
    private object ClockResponseConsumer : Consumer<ClockResponse> {
        override fun accept(response: ClockResponse) {
        }
    }

}
