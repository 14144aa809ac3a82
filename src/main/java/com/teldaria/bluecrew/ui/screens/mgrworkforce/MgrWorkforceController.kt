/*
 * Runs the manager's workforce screen for one Day, showing workers in a selectable list with a
 * speed-dial of bulk actions and a per-worker bottom sheet. Tapping rows pushes the checked
 * workforce ids into presenter.checkedWorkforceIds and asks the presenter for menu options, which
 * come back through setSelectedIndices to fill and open the speed dial. Bulk actions read the
 * checked adapter items, narrowed by a filter, and hand them to the presenter. A clock action sets
 * loading, and while it is set clicks are ignored and showWorkers keeps new lists in workforce
 * instead of the adapter.
 */
package com.teldaria.bluecrew.ui.screens.mgrworkforce

import com.teldaria.bluecrew.domain.chat.getString as getString2
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.WindowInsetsCompat
import androidx.core.os.bundleOf
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.forEach
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.ClockType
import com.teldaria.bluecrew.data.enums.Favorite
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.enums.FirebaseParam
import com.teldaria.bluecrew.data.enums.ThumbRating
import com.teldaria.bluecrew.data.models.Day
import com.teldaria.bluecrew.data.models.MgrTimestamp
import com.teldaria.bluecrew.data.util.addHours
import com.teldaria.bluecrew.data.util.formatDate
import com.teldaria.bluecrew.data.util.formatTime
import com.teldaria.bluecrew.data.util.isToday
import com.teldaria.bluecrew.data.util.isTomorrow
import com.teldaria.bluecrew.data.util.isYesterday
import com.teldaria.bluecrew.domain.chat.getColor
import com.teldaria.bluecrew.domain.chat.getQuantityString
import com.teldaria.bluecrew.domain.chat.getString
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.ui.base.MgrController
import com.teldaria.bluecrew.ui.base.dialog.SpannableBuilder
import com.teldaria.bluecrew.ui.base.feedback.Alert
import com.teldaria.bluecrew.ui.base.feedback.BottomSheet
import com.teldaria.bluecrew.ui.base.feedback.Snack
import com.teldaria.bluecrew.ui.base.extensions.applyTint
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.extensions.layoutInflater
import com.teldaria.bluecrew.ui.base.extensions.getString
import com.teldaria.bluecrew.ui.base.extensions.getText
import com.teldaria.bluecrew.ui.base.extensions.isMainThread
import com.teldaria.bluecrew.ui.base.extensions.loadImage
import com.teldaria.bluecrew.ui.base.extensions.setClickListenerOnAll
import com.teldaria.bluecrew.ui.base.extensions.setDrawablesRelativeSized
import com.teldaria.bluecrew.ui.base.extensions.setupLinear
import com.teldaria.bluecrew.ui.base.extensions.updateChildViews
import com.teldaria.bluecrew.ui.base.widgets.FabSpeedDial
import com.teldaria.bluecrew.ui.base.widgets.adapter.ItemAdapter
import kotlinx.android.synthetic.main.bs_mgr_workforce_worker.view.*
import kotlinx.android.synthetic.main.controller_mgr_workforce.view.*
import kotlinx.android.synthetic.main.dialog_input_toggle.view.*
import kotlinx.android.synthetic.main.view_placeholder.view.*
import java.util.Calendar
import kotlin.jvm.internal.Ref

class MgrWorkforceController(bundle: Bundle? = null) : MgrController(bundle),
  View.OnClickListener,
  FabSpeedDial.MenuListener,
  MgrWorkforceContract.View {
  override val layoutRes = R.layout.controller_mgr_workforce
  /**
   * The day comes from the "BUNDLE_DAY" int written by the secondary constructor, so a restored
   * controller rebuilds the same Day; with no bundle the default Day() is used.
   */
  val presenter = MgrWorkforcePresenter(this, if (bundle != null) Day(bundle.getInt("BUNDLE_DAY")) else Day())

  constructor(day: Day) : this(bundleOf("BUNDLE_DAY" to day.toDayInt()))

  /**
   * Set true by applyClockAction; while true onClick returns at once and showWorkers stores lists
   * in workforce rather than displaying them.
   */
  var loading = false
  /**
   * Holds the latest list delivered by showWorkers while loading is true; it is null until such a
   * delivery happens.
   */
  var workforce: List<MgrWorkforceItem>? = null
  /**
   * Non-null only while a worker bottom sheet is open: showWorkerDetails sets it and the sheet's
   * dismiss callback clears it, so favorite, no-show and report clicks after dismissal do nothing.
   */
  private var workerDetails: WorkerActionsPresenter? = null
  /**
   * disable/enableBottomSheetButtons reach the favorite and no-show buttons through this view and
   * do nothing while it is null.
   */
  private var bottomSheetView: View? = null

  /**
   * Computed once, from the last instant of the day's range: today, yesterday and tomorrow get
   * relative labels, and any other day gets formatDate(false).
   */
  private val titleText by lazy {
    getString2(
      R.string.title_mgr_workforce,
      with(presenter.day.dateRange.endInclusive) {
        when {
          isToday() -> getString2(R.string.day_today)
          isYesterday() -> getString2(R.string.day_yesterday)
          isTomorrow() -> getString2(R.string.day_tomorrow)
          else -> formatDate(false)
        }
      }
    )
  }

  private val adapter = ItemAdapter<MgrWorkforceItem>(this)

  /**
   * Falls back to 0 when there is no view or no selected bottom-nav item, so comparisons with
   * R.id.bn_ratings are then false.
   */
  val selectedBottomNavId get() = view?.run { bottomNav?.selectedItem }?.itemId ?: 0
  /**
   * Reads the tag set in addTabs, which is the tab's string resource id; 0 when there is no view,
   * no selected tab or a non-Int tag.
   */
  val selectedTabId get() = view?.run { tabLayout.getTabAt(tabLayout.selectedTabPosition)?.tag as? Int } ?: 0

  @SuppressLint("RestrictedApi")
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
    val view = super.onCreateView(inflater, container)

    val now = Calendar.getInstance()
    val today = Day(now)
    // 1 = past, 2 = current, 3 = future
    val currentSelector = when {
      presenter.day == today -> 2
      presenter.day == Day(now.addHours(-12)) -> 2
      presenter.day == Day(now.addHours(15)) -> 2
      presenter.day.before(today) -> 1
      else -> 3
    }
    trackScreen("mgr_workforce_${when (currentSelector) {
      1 -> "past"
      3 -> "future"
      else -> "current"
    }}", "MgrWorkforceController")

    // 0 is the fully transparent color int.
    navigationBarColor = 0

    view.toolbar.title = formatTitle(Color.WHITE)
    // Builds the toolbar menu before the menu listener is attached on the next line.
    onRefresh()
    view.toolbar.setOnMenuItemClickListener(ToolbarMenuListener(view, this))

    view.recyclerView.setupLinear(adapter)
    view.recyclerView.setHasFixedSize(true)

    // Initial placeholder only; showWorkers replaces it with one whose text depends on the
    // delivered list and selected tabs.
    adapter.emptyState = ItemAdapter.EmptyView(R.layout.view_placeholder, ShowEmptyStateAction)

    view.fabSpeedDial.setMenuListener(this)

    // TabSetupRunnable runs once, just before the bottom nav's first draw, so it sees the laid-out
    // view and the computed past/current/future selector.
    OneShotPreDrawListener.add(view.bottomNav, TabSetupRunnable(view.bottomNav, view, currentSelector, this))
    view.bottomNav.listener = BottomNavListener(view, this)
    view.bottomNav.animationListener = TabColorAnimator(view, this)

    // Dark tint on the ratings bottom tab and white elsewhere, the same rule onRefresh applies to
    // toolbar icons.
    view.bSelectAll.setColorFilter(if (selectedBottomNavId == R.id.bn_ratings) view.getColorCompat(R.color.primary_700) else Color.WHITE)
    view.bSelectAll.setOnClickListener(this)

    view.tabLayout.addOnTabSelectedListener(TabSelectedListener(view.tabLayout, view, this))

    return view
  }

  override fun setupDrawer(view: View) {
    super.setupDrawer(view)

    // The workforce load starts from drawer setup, after the superclass has set up the drawer.
    presenter.loadWorkforce()
  }

  override fun onChangeStarted(changeHandler: com.bluelinelabs.conductor.ControllerChangeHandler, changeType: com.bluelinelabs.conductor.ControllerChangeType) {
    if (changeType.isEnter) {
      statusBarColor = getColor(R.color.black_t19)
    }
    super.onChangeStarted(changeHandler, changeType)
  }

  /**
   * Listeners are removed so the destroyed views stop calling back into this controller, and the
   * drawer header's profile colors are reset to primary and white.
   */
  override fun onDestroyView(view: View) {
    clearRecycler(view.recyclerView)
    view.fabSpeedDial.setMenuListener(null)

    view.tabLayout.clearOnTabSelectedListeners()
    view.bottomNav.listener = null
    view.bottomNav.animationListener = null

    mainActivity?.findViewById<LinearLayout>(R.id.profile)?.setBackgroundColor(getColor(R.color.primary))
    mainActivity?.findViewById<TextView>(R.id.tvUserName)?.setTextColor(Color.WHITE)
    super.onDestroyView(view)
  }

  /**
   * The toolbar moves below the status bar inset and the bottom nav bar is padded by the bottom
   * inset, so content stays clear of system bars.
   */
  override fun applyInsetsMargins(view: View, insets: WindowInsetsCompat) {
    val p = view.toolbar.layoutParams as ViewGroup.MarginLayoutParams
    p.topMargin = insets.systemWindowInsetTop
    view.toolbar.layoutParams = p

    view.bottomNav.bar.updatePadding(
      bottom = insets.systemWindowInsetBottom
    )
  }

  override fun onClick(view: View) {
    if (loading) return
    when (view.id) {
      R.id.bSelectAll -> {
        // all {} is also true for an empty list, so on an empty adapter this clears the selection
        // rather than selecting.
        if (adapter.items.all { it.isChecked }) showEmptyState() else selectAll()
      }

      R.id.constraintMgrWorkforce -> {
        // Rows carry their itemId in the view tag, which is matched against adapter items.
        adapter.items.firstOrNull { it.itemId == view.tag }?.let {
          val checkedIds = presenter.checkedWorkforceIds
          val ids = checkedIds.value ?: listOf()
          // Toggles the workforceId in the shared checked list: with ids [3, 5], tapping unchecked
          // id 7 gives [3, 5, 7], and tapping it again gives [3, 5]; distinct() keeps an id from
          // appearing twice.
          checkedIds.onNext(if (it.isChecked) ids - it.workforceId else ids.asSequence().plus(it.workforceId).distinct().toList())

          adapter.replaceItem(it.copy(isChecked = !it.isChecked))

          // Runs after replaceItem, so getSelectedWorkers already sees the toggled item when the
          // menu options are computed.
          presenter.loadMenuOptions(getSelectedWorkers())
        }
      }

      R.id.bDetails -> {
        adapter.items.firstOrNull { it.itemId == view.tag }?.let {
          logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "WF_USER_DETAILS")
          showWorkerDetails(it)
        }
      }

      R.id.bBsCall -> {
        logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "WF_USER_CALL")
        // The call button's tag holds the worker's phone, set in showWorkerDetails; without a
        // String tag nothing is dialed.
        dialPhone(view.tag as? String ?: return)
      }
      R.id.bBsFavorite -> {
        val b = workerDetails ?: return
        // The new favorite state is the opposite of the presenter's current one, and the icon is
        // switched right away, before the add or remove call.
        val newStatus = b.favorite != Favorite.FAVORITE
        logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "WF_USER_${
          if (newStatus) {
            "FAVORITE"
          } else {
            "UNFAVORITE"
          }
        }")

        val drawableResId = if (newStatus) {
          R.drawable.ic_favorite_24dp
        } else {
          R.drawable.ic_favorite_outline_24dp
        }

        (view as? Button)?.setDrawablesRelativeSized(topRes = drawableResId, tintColor = getColor(R.color.black_t87))

        if (newStatus) {
          b.addFavorite()
        } else {
          b.removeFavorite()
        }
      }
      R.id.bBsMessage -> {
        logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "WF_USER_SEND_MSG")
        // The message button's tag holds workerExternalId; without a String tag no chat is opened.
        navCrewChat(null, null, null, null, view.tag as? String ?: return)
      }
      R.id.bBsNoShow -> {
        val b = workerDetails ?: return
        // Flips the current no-show flag; the icon is updated before the presenter call, as with
        // favorites.
        val newStatus = !b.noShow
        logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "WF_USER_${
          if (newStatus) {
            "NOSHOW"
          } else {
            "CLEAR_NOSHOW"
          }
        }")

        val drawableResId = if (newStatus) {
          R.drawable.ic_password_masked
        } else {
          R.drawable.ic_password_visible
        }

        (view as? Button)?.setDrawablesRelativeSized(topRes = drawableResId, tintColor = getColor(R.color.black_t87))

        if (newStatus) {
          b.addNoShow()
        } else {
          b.removeNoShow()
        }
      }
      R.id.bBsReport -> {
        // The report dialog's send button starts disabled, and a RequiredTextWatcher is attached
        // to the input. When the toggle is checked, the typed text goes to dontSendBack; otherwise
        // it goes to rateWorker.
        showSheet(Alert(messageId = R.string.alert_report_worker) {
          val ll = context.layoutInflater.inflate(R.layout.dialog_input_toggle, null) as LinearLayout

          setView(ll)
          ll.toggle.setText(R.string.dont_send_back)
          ll.input.setHint(ll.input.getString(R.string.hint_what_happened))
          ll.input.editText?.addTextChangedListener(RequiredTextWatcher(ll.input, this))

          setPositiveEnabled(false)
          setNegativeAction()
          setPositiveAction(R.string.btn_send) {
            logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "WF_USER_${if (ll.toggle.isChecked) "REPORT_DSB" else "REPORT"}")
            if (ll.toggle.isChecked) {
              workerDetails?.dontSendBack(ll.input.getText())
            } else {
              workerDetails?.rateWorker(ll.input.getText())
            }
          }
        })
      }
    }
  }

  /**
   * Each bulk action works on the checked items, narrowed by a filter where the action needs one.
   * trackingName stays null only for ids not handled here, so unmatched menu items log no event.
   */
  override fun onBulkMenuSelected(item: MenuItem) {
    var trackingName: String? = null
    when (item.itemId) {
      R.id.fsd_shift_start -> {
        applyClockAction(getSelectedWorkers(ClockEndedFilter), ClockType.SHIFT_START)
        trackingName = ""
      }
      R.id.fsd_shift_end -> {
        applyClockAction(getSelectedWorkers(ClockStartedAltFilter), ClockType.SHIFT_END)
        trackingName = ""
      }
      R.id.fsd_lunch_start -> {
        applyClockAction(getSelectedWorkers(ClockStartedFilter), ClockType.LUNCH_START)
        trackingName = ""
      }
      R.id.fsd_lunch_end -> {
        // CountingLunchStartFilter gets this counter. Its value is read only after
        // getSelectedWorkers has run the filter over the checked items, because arguments are
        // evaluated left to right, and it is then passed as lunchMinutes.
        val lunchCounter = Ref.IntRef()
        lunchCounter.element = 0
        applyClockAction(getSelectedWorkers(CountingLunchStartFilter(lunchCounter)), ClockType.LUNCH_END, lunchCounter.element)
        trackingName = ""
      }
      R.id.fsd_rate_good -> {
        presenter.rateWorkers(getSelectedWorkers(), ThumbRating.RATING_GOOD)
        trackingName = ""
      }
      R.id.fsd_rate_bad -> {
        presenter.rateWorkers(getSelectedWorkers(), ThumbRating.RATING_BAD)
        trackingName = ""
      }
      R.id.fsd_message -> {
        mainActivity?.let { presenter.startGroupChat(it, getSelectedWorkers()) }
        trackingName = ""
      }
      R.id.fsd_favorite_add -> {
        presenter.favoriteWorkers(getSelectedWorkers(NonFavoriteFilter))
        trackingName = ""
      }
      R.id.fsd_favorite_remove -> {
        presenter.deleteWorkers(getSelectedWorkers(FavoriteFilter))
        trackingName = ""
      }
      R.id.fsd_crew_add -> {
        presenter.toggleCrewMembership(getSelectedWorkers(), true)
        trackingName = ""
      }
      R.id.fsd_crew_remove -> {
        presenter.toggleCrewMembership(getSelectedWorkers(), false)
        trackingName = ""
      }
      R.id.fsd_crew_edit -> {
        openMgrCrew()
        trackingName = ""
      }
    }
    if (trackingName != null) {
      logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "WF_BULK_$trackingName")
    }
  }

  /**
   * Back collapses a visible speed dial first and is consumed; otherwise the superclass handles
   * it.
   */
  override fun handleBack(): Boolean {
    view?.fabSpeedDial?.let {
      if (it.isVisible) {
        it.collapse()
        return true
      }
    }
    return super.handleBack()
  }

  /**
   * Rebuilds the toolbar menu from scratch. The filter menu is added only when the presenter has
   * more than one job title, and icons are tinted dark on the ratings tab and white elsewhere. The
   * work is posted to the main looper when called from another thread.
   */
  override fun onRefresh() {
    val refresh = Runnable {
      view?.toolbar?.let {
        it.menu.clear()

        it.inflateMenu(R.menu.menu_refresh)
        if (presenter.jobTitles.size > 1) it.inflateMenu(R.menu.menu_filter)

        it.menu.forEach { item ->
          item.icon.applyTint(if (selectedBottomNavId == R.id.bn_ratings) it.getColorCompat(R.color.black_t87) else Color.WHITE)
        }
      }
    }
    if (isMainThread()) refresh.run() else Handler(Looper.getMainLooper()).post(refresh)
  }

  override fun disableBottomSheetButtons() {
    bottomSheetView?.run {
      bBsFavorite?.isEnabled =
          false
      bBsNoShow?.isEnabled =
          false
    }
  }

  override fun enableBottomSheetButtons() {
    bottomSheetView?.run {
      bBsFavorite?.isEnabled =
          true
      bBsNoShow?.isEnabled =
          true
    }
  }

  /**
   * Despite the name, this clears the whole selection: the shared checked ids are emptied, every
   * checked item gets an unchecked copy and the speed dial closes; it runs on the main thread, as
   * onRefresh does.
   */
  override fun showEmptyState() {
    val clear = Runnable {
      presenter.checkedWorkforceIds.onNext(listOf())
      adapter.setItems(adapter.items.map { if (it.isChecked) it.copy(isChecked = false) else it })
      view?.fabSpeedDial?.close()
    }
    if (isMainThread()) clear.run() else Handler(Looper.getMainLooper()).post(clear)
  }

  override fun showWorkers(workforce: List<MgrWorkforceItem>) {
    if (loading) {
      this.workforce = workforce
    } else {
      adapter.setItems(workforce)

      // The "finished" text is used only when the delivered list is non-empty, the ratings bottom
      // tab is selected and the first tab is selected; every other case shows "no matches".
      adapter.emptyState = ItemAdapter.EmptyView(R.layout.view_placeholder, {
        val res = if (workforce.isNotEmpty() && selectedBottomNavId == R.id.bn_ratings && view?.tabLayout?.selectedTabPosition == 0) {
          R.string.placeholder_finished
        } else {
          R.string.placeholder_no_matches
        }

        tvEmptyState.setText(res)
      })
    }
  }

  /**
   * An empty id list closes the speed dial; any other list fills it and opens it.
   */
  override fun setSelectedIndices(menuIds: List<Int>) {
    view?.fabSpeedDial?.let {
      it.setMenuItems(menuIds)
      if (menuIds.isEmpty()) {
        it.close()
      } else {
        it.open()
      }
    }
  }

  fun selectAll() {
    // Every item's workforceId becomes checked, and items already checked are kept as they are
    // rather than copied.
    presenter.checkedWorkforceIds.onNext(adapter.items.map { it.workforceId })
    adapter.setItems(adapter.items.map { if (!it.isChecked) it.copy(isChecked = true) else it })
    presenter.loadMenuOptions(getSelectedWorkers())
  }

  /**
   * The selection menu is cleared and loading is set before the snackbar appears. The message is a
   * plural on the worker count, e.g. 3 workers with SHIFT_START use snack_batch_shift_start with
   * quantity 3. SHIFT_END and any other type use the shift-end plural, and the undone flag is
   * shared with ClockSnackbarAction.
   */
  private fun applyClockAction(workers: List<MgrWorkforceItem>, type: ClockType, lunchMinutes: Int = 0) {
    val undone = Ref.BooleanRef()
    undone.element = false
    setSelectedIndices(listOf())
    loading = true
    val res = when (type) {
      ClockType.SHIFT_START -> R.plurals.snack_batch_shift_start
      ClockType.LUNCH_START -> R.plurals.snack_batch_lunch_start
      ClockType.LUNCH_END -> R.plurals.snack_batch_lunch_end
      else -> R.plurals.snack_batch_shift_end
    }
    val message = getQuantityString(res, workers.size, workers.size)
    showSheet(Snack(message, action = ClockSnackbarAction(this, undone, workers, lunchMinutes, type)))
  }

  fun addTabs(vararg ids: Int) {
    view?.run {
      ids.forEach {
        // The string resource id doubles as the tag, which selectedTabId later reads back.
        tabLayout.addTab(tabLayout.newTab().setText(it).setTag(it))
      }
    }
  }

  private fun getSelectedWorkers(filter: ((MgrWorkforceItem) -> Boolean)? = null): List<MgrWorkforceItem> {
    // filter?.invoke(it) != false is true when there is no filter or the filter returns true, so a
    // null filter keeps every checked item.
    return adapter.items.filter { it.isChecked && (filter?.invoke(it) != false) }
  }

  /**
   * Builds two parallel columns, labels and times, one line per event, from the reversed list.
   * E.g. reversed [SHIFT_START t1, LUNCH_START t2, LUNCH_END t3, SHIFT_END t4] gives labels
   * ts_arrived, ts_lunch, ts_departed and times "t1", "t2 - t3", "t4". An empty list gives two
   * empty builders.
   */
  private fun buildTimestampSummary(timestamps: List<MgrTimestamp>): Pair<CharSequence, CharSequence> {
    val typeSummary = StringBuilder()
    val timeSummary = StringBuilder()

    val copy = timestamps.toMutableList().apply { reverse() }

    val firstEvent = copy.firstOrNull()
    // Only a leading SHIFT_START becomes the arrived line; otherwise the first label line starts
    // with a line break from appendln.
    if (firstEvent != null && firstEvent.type == ClockType.SHIFT_START) {
      typeSummary.append(getString2(R.string.ts_arrived))
      timeSummary.append(firstEvent.date.formatTime())
      copy.remove(firstEvent)
    }

    var lastEvent = ClockType.SHIFT_START
    while (copy.isNotEmpty()) {
      copy.firstOrNull()?.let {
        // A LUNCH_END right after LUNCH_START, or a SHIFT_START right after SHIFT_END, ends a
        // range on the current time line instead of starting a new line.
        if ((lastEvent == ClockType.LUNCH_START && it.type == ClockType.LUNCH_END) ||
            (lastEvent == ClockType.SHIFT_END && it.type == ClockType.SHIFT_START)) {
          timeSummary.append(" - ")
          timeSummary.append(it.date.formatTime())
        } else {
          typeSummary.appendln().append(getString2(when (it.type) {
            // A SHIFT_END is labelled departed only when it is the last remaining event; earlier
            // ones are breaks. Types other than SHIFT_END and LUNCH_START pass resource id 0.
            ClockType.SHIFT_END -> if (copy.size == 1) R.string.ts_departed else R.string.ts_break
            ClockType.LUNCH_START -> R.string.ts_lunch
            else -> 0
          }))
          timeSummary.appendln().append(it.date.formatTime())
        }
        lastEvent = it.type
        copy.remove(it)
      }
    }

    return Pair(typeSummary, timeSummary)
  }

  private fun showWorkerDetails(b: MgrWorkforceItem) {
    // Set before the sheet opens so the sheet's button clicks in onClick can reach the worker's
    // presenter.
    workerDetails = WorkerActionsPresenter(this, b)
    showSheet(BottomSheet(R.layout.bs_mgr_workforce_worker, {
      this@MgrWorkforceController.setClickListenerOnAll(bBsCall, bBsFavorite, bBsMessage, bBsNoShow, bBsReport)

      ivBsWorker.loadImage(b.imageUrl, R.dimen.portrait_workforce_size)

      // The call button is hidden for a blank phone, and the tags carry the phone and external id
      // that onClick reads.
      bBsCall.isVisible = b.phone.isNotBlank()
      bBsCall.tag = b.phone
      bBsMessage.tag = b.workerExternalId

      val colorCompat = getColorCompat(R.color.black_t87)
      bBsCall.setDrawablesRelativeSized(topRes = R.drawable.ic_call_24dp, tintColor = colorCompat)
      bBsMessage.setDrawablesRelativeSized(topRes = R.drawable.ic_chat_24dp, tintColor = colorCompat)

      val drawableResIdFav = if (b.favorite == Favorite.FAVORITE) {
        R.drawable.ic_favorite_24dp
      } else {
        R.drawable.ic_favorite_outline_24dp
      }
      bBsFavorite.setDrawablesRelativeSized(topRes = drawableResIdFav, tintColor = colorCompat)

      val drawableResIdNoShow = if (b.noShow) {
        R.drawable.ic_password_masked
      } else {
        R.drawable.ic_password_visible
      }
      bBsNoShow.setDrawablesRelativeSized(topRes = drawableResIdNoShow, tintColor = colorCompat)

      tvBsName.text = b.name

      tvBsJobTitle.text = b.jobTitle

      groupScheduledHours.isVisible = b.scheduledHours.isNotBlank()
      tvBsScheduledHours.text = b.scheduledHours

      groupCrews.isVisible = b.crewNames.isNotEmpty()
      val (types, times) = buildTimestampSummary(b.timestamps)
      // The timestamp group is shown only when both columns have text.
      groupTimestamps.isVisible = types.isNotEmpty() && times.isNotEmpty()
      tvBsTimestampTypes.text = types
      tvBsTimestampTimes.text = times
      tvBsHoursTotal.text = b.totalHours

      flexboxBsCrews.updateChildViews(b.crewNames, R.layout.item_mgr_workforce_bs_crew, SetTextAction)
    }, {
      // Dismiss callback; after this, favorite, no-show and report clicks return early.
      workerDetails = null
    }))
  }

  /**
   * The title text is computed once, and only its color changes between calls.
   */
  fun formatTitle(color: Int): CharSequence {
    return SpannableBuilder()
        .append(titleText, color)
  }

  companion object
}
