/*
 * Supplies the behaviour shared by the app's Conductor screens: it inflates each layout, applies
 * window insets, sets up the toolbar, drawer and system bars, and routes feedback and navigation.
 * Every feedback request passes through showSheet into MainViewModel's streams. Snackbars are held
 * until the first window insets arrive, and updateInsets then replays the held one. The navigation
 * helpers either push the target, replace the top controller, or pop when the target already sits
 * on top. The external-intent helpers start the intent and track the screen; on failure they log
 * the error and show a snackbar. Permission requests wait in a list keyed by mask until
 * onRequestPermissionsResult answers them.
 */
package com.teldaria.bluecrew.ui.base

import com.teldaria.bluecrew.ui.base.feedback.ToastMsg as ToastEvent
import com.teldaria.bluecrew.ui.base.feedback.Alert as AlertEvent
import com.teldaria.bluecrew.ui.base.feedback.Snack as SnackbarMessage
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.WindowManager
import android.widget.Space
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.teldaria.bluecrew.AppGlobals
import com.teldaria.bluecrew.bugsee
import com.teldaria.bluecrew.BuildConfig
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.enums.FirebaseParam
import com.teldaria.bluecrew.data.enums.OnboardType
import com.teldaria.bluecrew.data.models.Address
import com.teldaria.bluecrew.data.models.Coordinates
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.DatabaseHelper
import com.teldaria.bluecrew.domain.exceptions.BranchException
import com.teldaria.bluecrew.domain.chat.isNetworkError
import com.teldaria.bluecrew.domain.chat.logCrashlytics
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.putPrefs
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.domain.chat.getString
import com.teldaria.bluecrew.domain.models.Ping
import com.teldaria.bluecrew.domain.permissions.Permission
import com.teldaria.bluecrew.domain.permissions.PermissionRequest
import com.teldaria.bluecrew.domain.SessionManager
import com.teldaria.bluecrew.ui.MainActivity
import com.teldaria.bluecrew.ui.MainViewModel
import com.teldaria.bluecrew.ui.base.BaseScreenContract.ScreenView
import com.teldaria.bluecrew.ui.base.feedback.Alert
import com.teldaria.bluecrew.ui.base.feedback.AlertRequest
import com.teldaria.bluecrew.ui.base.feedback.BottomSheet
import com.teldaria.bluecrew.ui.base.feedback.Snack
import com.teldaria.bluecrew.ui.base.feedback.ToastMsg
import com.teldaria.bluecrew.ui.base.extensions.applyTint
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.extensions.getScreenSize
import com.teldaria.bluecrew.ui.base.extensions.hasPermission
import com.teldaria.bluecrew.ui.base.extensions.hasSoftKeys
import com.teldaria.bluecrew.ui.base.extensions.hideKeyboard
import com.teldaria.bluecrew.ui.base.extensions.isMainThread
import com.teldaria.bluecrew.ui.screens.crop.CropController
import com.teldaria.bluecrew.ui.screens.login.LoginController
import com.teldaria.bluecrew.ui.screens.login2.ForgotPasswordController
import com.teldaria.bluecrew.ui.screens.login2.Login2Controller
import com.teldaria.bluecrew.ui.screens.mgrschedule.MgrScheduleController
import com.teldaria.bluecrew.ui.screens.onboard.OnboardController
import com.teldaria.bluecrew.ui.screens.schedule.ScheduleController
import com.teldaria.bluecrew.ui.screens.signup.SignupController
import com.teldaria.bluecrew.ui.screens.support.SupportController
import com.teldaria.bluecrew.ui.screens.support.SupportPayrollController
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.VerticalChangeHandler
import com.crashlytics.android.Crashlytics
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties
import io.intercom.android.sdk.Intercom
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_main.*
import org.json.JSONObject

/**
 * Subclasses supply layoutRes and may override isDrawerLocked, setupDrawer, applyInsetsMargins and
 * the navigation helpers. args defaults to null and is passed to Conductor's Controller.
 */
abstract class BaseController(args: Bundle? = null) : Controller(args), ScreenView {
  abstract val layoutRes: Int

  /**
   * Read on each attach: true locks the activity drawer closed, and false unlocks it.
   */
  open val isDrawerLocked = false
  open val tabIndex = 0

  override val database = DatabaseHelper.database

  /**
   * Created in onCreateView only when the layout has a CoordinatorLayout with id
   * coordinatorLayout; otherwise it stays null. Each new view replaces it, and its height follows
   * the bottom system inset.
   */
  var insetSpacer: Space? = null
    private set
  override val disposable = CompositeDisposable()
  /**
   * Holds a snackbar requested before any insets were seen. Only the latest such request is kept,
   * and updateInsets shows it later.
   */
  private var pendingMessage: SnackbarMessage? = null
  /**
   * The last insets received by the view's listener, null until the first dispatch. It is kept
   * across view recreation, and showSheet uses it to decide whether a snackbar can show yet.
   */
  private var windowInsets: WindowInsetsCompat? = null


  /**
   * Looked up on every access. It is null when there is no view or the layout has no swipeRefresh
   * view.
   */
  override val refreshLayout get() = view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
  val isRefreshing: Boolean get() = refreshLayout?.isRefreshing == true
  /**
   * The setter paints the root view of the activity's container. onCreateView reassigns the
   * current value so each new view gets it.
   */
  var contentBackground = Color.parseColor("#FAFAFA")
    set(value) {
      field = value
      mainActivity?.container?.rootView?.setBackgroundColor(value)
    }
  /**
   * The setter always stores the color, but it changes the window only in portrait, on a device
   * with soft keys, and with an attached MainActivity.
   */
  var navigationBarColor: Int = 0
    set(color) {
      field = color
      val ctx = applicationContext ?: return
      if (ctx.resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
        return
      }
      if (mainActivity?.hasSoftKeys() != true) return
      val window = mainActivity?.window ?: return

      // a transparent navigation bar is drawn translucent unless a light status bar style is in use
      if (systemUiVisibility == 0 || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && systemUiVisibility == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)) {
        // Example: color 0 with systemUiVisibility 0 adds FLAG_TRANSLUCENT_NAVIGATION, while a
        // color of 0xFF000000 clears it. With other UI flags set, the flag is left as it was, but
        // the color below is still applied.
        if (color == 0) {
          window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        } else {
          window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
      }
      window.navigationBarColor = color
    }
  /**
   * Reads 0 and drops writes when there is no MainActivity. onDetach resets it to 0.
   */
  var statusBarColor: Int
    get() = mainActivity?.window?.statusBarColor
        ?: 0
    set(value) {
      mainActivity?.window?.statusBarColor = value
    }
  /**
   * Reads 0 without a MainActivity, which navigationBarColor then treats as having no UI flags.
   */
  var systemUiVisibility: Int
    get() = mainActivity?.window?.decorView?.systemUiVisibility
        ?: 0
    set(value) {
      mainActivity?.window?.decorView?.systemUiVisibility = value
    }
  /**
   * Falls back to portrait when resources are unavailable.
   */
  val orientation: Int
    get() = resources?.configuration?.orientation
        ?: Configuration.ORIENTATION_PORTRAIT

  val mainActivity: MainActivity? get() = activity as? MainActivity
  /**
   * Returns Size(0, 0) when not attached to a MainActivity, so callers must accept a zero size.
   */
  override val screenSize: Size
    get() {
      return mainActivity?.getScreenSize() ?: Size(0, 0)
    }
  val mainNavigator: MainViewModel?
    get() = mainActivity?.mainViewModel

  /**
   * Ignores insets equal to the current ones, so the spacer and a held snackbar are only touched
   * on a change. windowInsets must be assigned before the replay below; otherwise showSheet would
   * hold the message again instead of emitting it.
   */
  private fun updateInsets(insets: WindowInsetsCompat?) {
    if (windowInsets == insets) return
    windowInsets = insets
    insetSpacer?.let {
      // The spacer is only ever added to a CoordinatorLayout, so this cast holds.
      val params = it.layoutParams as CoordinatorLayout.LayoutParams
      params.height = insets?.systemWindowInsetBottom ?: 0
      it.layoutParams = params
    }
    pendingMessage?.let { showSheet(it) }
  }

  /**
   * Inflates without attaching to container. The insets listener resizes the spacer, sets the
   * margins and then consumes the system window insets.
   */
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
    return inflater.inflate(layoutRes, container, false).also { view ->
      ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
        updateInsets(insets)
        applyInsetsMargins(v, insets)
        // Returning consumed insets keeps child views from applying the system window insets a
        // second time.
        insets.consumeSystemWindowInsets()
      }
      // Runs only when the layout has a view with id toolbar. Its back button calls navigateBack,
      // and an existing navigation icon is tinted white.
      view.findViewById<Toolbar>(R.id.toolbar)?.apply {
        setNavigationOnClickListener {
          navigateBack()
        }
        navigationIcon?.applyTint(getColorCompat(R.color.white))
      }
      // The self-assignment runs the setter, so the background is repainted for this view.
      contentBackground = contentBackground
      logCrashlytics("onCreateView")
      view.findViewById<CoordinatorLayout>(R.id.coordinatorLayout)?.let { coordinatorLayout ->
        // bottom spacer sized to the system window inset
        Space(coordinatorLayout.context).also {
          // Starts at the cached bottom inset, or 0 before any dispatch. updateInsets skips
          // unchanged insets, so on a recreated view this initial height is what keeps the spacer
          // correct.
          val params = CoordinatorLayout.LayoutParams(0, windowInsets?.systemWindowInsetBottom
              ?: 0).apply {
            anchorGravity = Gravity.BOTTOM
            gravity = Gravity.BOTTOM
          }
          coordinatorLayout.addView(it, params)
          insetSpacer = it
        }
      }
    }
  }

  /**
   * Puts the top and bottom system insets on the root view's margins. The root's layout params
   * must be MarginLayoutParams, or the cast throws.
   */
  open fun applyInsetsMargins(v: View, insets: WindowInsetsCompat) {
    val lp = v.layoutParams as MarginLayoutParams
    lp.topMargin = insets.systemWindowInsetTop
    lp.bottomMargin = insets.systemWindowInsetBottom
    v.layoutParams = lp
  }

  override fun onChangeEnded(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
    super.onChangeEnded(changeHandler, changeType)
    // While a screen is pushed the outgoing view takes the insets; ask for them again once it has gone.
    if (changeType.isEnter) view?.let { ViewCompat.requestApplyInsets(it) }
  }

  /**
   * Clears the drawer menu unless this is a MgrController or WorkerController, then sets the
   * drawer lock from isDrawerLocked. It calls setupDrawer last, so subclasses build on that state.
   */
  override fun onAttach(view: View) {
    super.onAttach(view)
    logCrashlytics("onAttach")
    if (this !is MgrController && this !is WorkerController) {
      mainActivity?.navigationView?.menu?.clear()
    }
    if (isDrawerLocked) {
      mainActivity?.drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    } else {
      mainActivity?.drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }
    refreshLayout?.setSize(SwipeRefreshLayout.LARGE)
    setupDrawer(view)
  }

  /**
   * Called on every attach; the worker and manager bases fill the drawer menu here.
   */
  open fun setupDrawer(view: View) {}

  /**
   * Hides the keyboard and resets the status bar color before Conductor detaches the view.
   */
  override fun onDetach(view: View) {
    logCrashlytics("onDetach")
    hideKeyboard()
    statusBarColor = 0
    super.onDetach(view)
  }

  /**
   * Drops the toolbar listeners, which reference this controller. clear() disposes current
   * subscriptions but leaves the CompositeDisposable usable for the next view, unlike dispose().
   */
  override fun onDestroyView(view: View) {
    logCrashlytics("onDestroyView")
    view.findViewById<Toolbar?>(R.id.toolbar)?.apply {
      setNavigationOnClickListener(null)
      setOnMenuItemClickListener(null)
    }
    disposable.clear()
    super.onDestroyView(view)
  }

  open fun hideKeyboard() {
    mainActivity?.hideKeyboard()
  }

  /**
   * Always records the name in Crashlytics, but reports it to analytics only when attached to a
   * MainActivity.
   */
  fun trackScreen(screenName: String, screenClass: String) {
    Crashlytics.setString("Screen", screenName)
    mainActivity?.also {
      AppGlobals.analytics.setCurrentScreen(it, screenName, screenClass)
    }
  }

  /**
   * A titleRes of 0 means the alert has no title.
   */
  override fun showError(msgRes: Int, titleRes: Int, error: Throwable, onRetry: (() -> Unit)?, onDismiss: (() -> Unit)?) {
    showErrorWithTitle(getString(msgRes), if (titleRes == 0) null else getString(titleRes), error, onRetry, onDismiss)
  }

  /**
   * Always builds the alert on the main thread and posts there when called from another thread;
   * both branches must be kept identical. When error.isNetworkError() is true, msg is replaced by
   * the no-internet text and the help button is left out. Otherwise help opens a composer naming
   * the screen, e.g. ScheduleController gives "Schedule". Without onRetry, only a positive button
   * that runs onDismiss is shown. With onRetry, a dismiss button is added, and retry runs
   * onDismiss and then onRetry.
   */
  override fun showErrorWithTitle(msg: String, title: String?, error: Throwable, onRetry: (() -> Unit)?, onDismiss: (() -> Unit)?) {
    if (isMainThread()) {
      showSheet(Alert(if (error.isNetworkError()) getString(R.string.error_no_internet) else msg, title) {
        if (!error.isNetworkError()) {
          setNeutralAction(R.string.btn_help) {
            showMessage("I received an error in ${this@BaseController.javaClass.simpleName.substringBefore("Controller")}: $error\n\n")
          }
        }
        if (onRetry == null) {
          setPositiveAction {
            onDismiss?.invoke()
          }
        } else {
          setNegativeAction(R.string.btn_dismiss)
          setPositiveAction(R.string.btn_retry) {
            onDismiss?.invoke()
            onRetry()
          }
        }
      })
    } else Handler(Looper.getMainLooper()).post {
      showSheet(Alert(if (error.isNetworkError()) getString(R.string.error_no_internet) else msg, title) {
        if (!error.isNetworkError()) {
          setNeutralAction(R.string.btn_help) {
            showMessage("I received an error in ${this@BaseController.javaClass.simpleName.substringBefore("Controller")}: $error\n\n")
          }
        }
        if (onRetry == null) {
          setPositiveAction {
            onDismiss?.invoke()
          }
        } else {
          setNegativeAction(R.string.btn_dismiss)
          setPositiveAction(R.string.btn_retry) {
            onDismiss?.invoke()
            onRetry()
          }
        }
      })
    }
  }

  /**
   * AlertEvent, SnackbarMessage and ToastEvent are import aliases of Alert, Snack and ToastMsg.
   * Each request type is assigned to its own MainViewModel stream, and nothing happens without a
   * MainActivity.
   */
  override fun showSheet(msg: AlertRequest) {
    mainNavigator?.apply {
      when (msg) {
        is AlertEvent -> alertEvents.value = msg
        is BottomSheet -> bottomSheetEvents.value = msg
        is SnackbarMessage -> {
          // Before the first insets, the snackbar waits in pendingMessage, and a second early
          // snackbar replaces the first.
          if (windowInsets == null) {
            pendingMessage = msg
          } else {
            pendingMessage = null
            snackEvents.value = msg
          }
        }
        is ToastEvent -> toastEvents.value = msg
      }
    }
  }

  /**
   * Does nothing when already on the support screen. It pushes with default change handlers, not
   * buildRouterTransaction's.
   */
  open fun showSupportScreen() {
    if (this !is SupportController) {
      router.pushController(RouterTransaction.with(SupportController(bundleOf())))
    }
  }

  open fun showSupportPayroll() {
    if (this !is SupportPayrollController) {
      router.pushController(RouterTransaction.with(SupportPayrollController(bundleOf())))
    }
  }

  /**
   * apply returns the user, so logout runs only when currentUser is null. Otherwise, a schedule
   * screen on top first gets the new drawer flag in its args; ScheduleController also gets the
   * ping data. Managers then go to MgrScheduleController and everyone else to ScheduleController.
   */
  override fun navSchedule(showDrawer: Boolean, ping: Ping?, pingResponse: String?) {
    SessionManager.currentUser?.apply {
      // The args change even when no navigation follows. For example, if this is the
      // ScheduleController on top, only its args are updated.
      val lastScreen = router.backstack.lastOrNull()?.controller()
      if (lastScreen is ScheduleController) {
        lastScreen.args.putAll(bundleOf("BUNDLE_SHOW_DRAWER" to showDrawer, "BUNDLE_PING" to ping, "BUNDLE_PING_RESPONSE" to pingResponse))
      } else if (lastScreen is MgrScheduleController) {
        lastScreen.args.putBoolean("BUNDLE_SHOW_DRAWER", showDrawer)
      }
      if (isManager) {
        val screenClass: Class<*> = MgrScheduleController::class.java
        if (screenClass != this@BaseController.javaClass) {
          // The target is always one of the listed classes, so this never pushes. It pops when the
          // target is already on top and otherwise replaces the top controller.
          if (screenClass == Login2Controller::class.java || screenClass == LoginController::class.java || screenClass == SignupController::class.java || screenClass == ScheduleController::class.java || screenClass == MgrScheduleController::class.java) {
            if (router.backstack.lastOrNull()?.controller() is MgrScheduleController) {
              router.popCurrentController()
            } else {
              router.replaceTopController(buildRouterTransaction(MgrScheduleController(showDrawer)))
            }
          } else {
            router.pushController(buildRouterTransaction(MgrScheduleController(showDrawer)))
          }
        }
      } else {
        val screenClass: Class<*> = ScheduleController::class.java
        if (screenClass != this@BaseController.javaClass) {
          if (screenClass == Login2Controller::class.java || screenClass == LoginController::class.java || screenClass == SignupController::class.java || screenClass == ScheduleController::class.java || screenClass == MgrScheduleController::class.java) {
            if (router.backstack.lastOrNull()?.controller() is ScheduleController) {
              router.popCurrentController()
            } else {
              router.replaceTopController(buildRouterTransaction(ScheduleController(showDrawer, ping, pingResponse)))
            }
          } else {
            router.pushController(buildRouterTransaction(ScheduleController(showDrawer, ping, pingResponse)))
          }
        }
      }
    } ?: logout()
  }

  /**
   * Any exception, e.g. no app handling ACTION_VIEW, is logged only when reportNonNetworkError
   * returns true. A snackbar follows either way.
   */
  override fun openUrl(url: String) {
    try {
      startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
      trackScreen("External browser", "ExtBrowser")
    } catch (e: Exception) {
      if (e.reportNonNetworkError()) Crashlytics.logException(e)
      showSheet(SnackbarMessage("Unable to open URL, no browser found"))
    }
  }

  /**
   * Without a MainActivity nothing happens and neither callback runs. Otherwise it shows layout's
   * spinner and asks Branch for a short link. title, description and data go in as content
   * metadata; feature, alias, stage and tags go in as link properties.
   */
  fun branchUrl(layout: SwipeRefreshLayout? = null, alias: String? = null, feature: String = "REFERRAL", stage: String? = null, tags: Array<String>? = null, title: String? = null, description: String? = null, data: Map<String, String>, onSuccess: (String) -> Unit, onError: (BranchError) -> Unit) {
    mainActivity?.apply {
      layout?.isRefreshing = true
      with(BranchUniversalObject()) {
        title?.let { setTitle(it) }
        description?.let { setContentDescription(it) }
        setContentMetadata(ContentMetadata().apply {
          data.forEach { entry ->
            addCustomMetadata(entry.key, entry.value)
          }
        })
        generateShortUrl(this@apply, LinkProperties().apply {
          setFeature(feature)
          alias?.let { setAlias(it) }
          stage?.let { setStage(it) }
          tags?.forEach {
            addTag(it)
          }
        }, BranchUrlCallback(layout, onError, onSuccess))
      }
    }
  }

  /**
   * Does nothing on the crop screen. It takes token or the session's token, and when either exists
   * it updates the API before asking the user. Demo users get a notice instead of the choice.
   * Gallery opens CropController(false) and camera opens CropController(true).
   */
  override fun navCrop(token: String?) {
    if (this is CropController) return
    val authToken = token ?: SessionManager.currentUser?.authToken
    if (authToken != null) {
      BlueCrewApi.updateApi(authToken)
      if (SessionManager.currentUser?.isDemo == true) {
        showSheet(AlertEvent(R.string.alert_update_profile_image_disabled))
      } else {
        showSheet(AlertEvent(R.string.alert_update_profile_image_msg, R.string.alert_update_profile_image_title) {
          setNeutralAction(android.R.string.cancel)
          setNegativeAction(R.string.btn_gallery) {
            val screenClass: Class<*> = CropController::class.java
            if (screenClass != this@BaseController.javaClass) {
              // CropController is not among the listed classes, so this always pushes.
              if (screenClass == Login2Controller::class.java || screenClass == LoginController::class.java || screenClass == SignupController::class.java || screenClass == ScheduleController::class.java || screenClass == MgrScheduleController::class.java) {
                if (router.backstack.lastOrNull()?.controller() is CropController) {
                  router.popCurrentController()
                } else {
                  router.replaceTopController(buildRouterTransaction(CropController(false)))
                }
              } else {
                router.pushController(buildRouterTransaction(CropController(false)))
              }
            }
          }
          setPositiveAction(R.string.btn_camera) {
            val screenClass: Class<*> = CropController::class.java
            if (screenClass != this@BaseController.javaClass) {
              if (screenClass == Login2Controller::class.java || screenClass == LoginController::class.java || screenClass == SignupController::class.java || screenClass == ScheduleController::class.java || screenClass == MgrScheduleController::class.java) {
                if (router.backstack.lastOrNull()?.controller() is CropController) {
                  router.popCurrentController()
                } else {
                  router.replaceTopController(buildRouterTransaction(CropController(true)))
                }
              } else {
                router.pushController(buildRouterTransaction(CropController(true)))
              }
            }
          }
        })
      }
    }
  }

  /**
   * A null message opens the Intercom messenger; any text opens the composer prefilled with it.
   */
  override fun showMessage(message: String?) {
    if (message == null) {
      Intercom.client().displayMessenger()
    } else {
      Intercom.client().displayMessageComposer(message)
    }
    trackScreen("Intercom", "Intercom")
  }

  /**
   * Goes back when more than one screen is stacked; otherwise it finishes the activity.
   */
  override fun reloadScreen() {
    if (router.backstackSize > 1) {
      router.handleBack()
    } else {
      mainActivity?.finish()
    }
  }

  /**
   * Starts a Branch session with the activity's intent data, and BranchDeepLinkCallback passes the
   * referring params to handleParams. It does nothing without a MainActivity.
   */
  open fun handleBranchParams(handleParams: (JSONObject) -> Unit) {
    mainActivity?.let { act ->
      Branch.getInstance().initSession(BranchDeepLinkCallback(handleParams), act.intent.data, act)
    }
  }

  /**
   * Always runs on the main thread, in this order: log the event, clear the session, show the
   * login screen.
   */
  override fun logout() {
    if (isMainThread()) {
      logEvent(FirebaseEvent.LOG_OUT)
      SessionManager.logout()
      showLogin()
    } else Handler(Looper.getMainLooper()).post {
      logEvent(FirebaseEvent.LOG_OUT)
      SessionManager.logout()
      showLogin()
    }
  }

  /**
   * Returns true once a link request has started, before its result arrives. It returns false when
   * there is no user or no referral code.
   */
  fun shareReferral(): Boolean {
    logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "REFER_ACTION_SEND")
    SessionManager.currentUser?.let {
      it.referralCode?.let {
        // Inside onSuccess, it is the generated URL, not the referral code. A failure to share
        // falls back to an alert.
        branchUrl(layout = refreshLayout, data = mapOf("referrerCode" to it), onSuccess = {
          if (!sendReferralMessage(it)) {
            showSheet(AlertEvent(R.string.alert_profile_fail_no_share))
          }
        }, onError = {
          BranchException(it).apply {
            if (reportNonNetworkError()) {
              Crashlytics.logException(this.fillInStackTrace())
            }
          }.also {
            showError(R.string.alert_profile_referral_fail, error = it)
          }
        })
        return true
      }
    }
    return false
  }

  /**
   * CropController is not among the listed classes, so this always pushes CropController(true)
   * unless this is already the crop screen.
   */
  open fun showCropCameraScreen() {
    val screenClass: Class<*> = CropController::class.java
    if (screenClass != javaClass) {
      if (screenClass == Login2Controller::class.java || screenClass == LoginController::class.java || screenClass == SignupController::class.java || screenClass == ScheduleController::class.java || screenClass == MgrScheduleController::class.java) {
        if (router.backstack.lastOrNull()?.controller() is CropController) {
          router.popCurrentController()
        } else {
          router.replaceTopController(buildRouterTransaction(CropController(true)))
        }
      } else {
        router.pushController(buildRouterTransaction(CropController(true)))
      }
    }
  }

  /**
   * ForgotPasswordController is not among the listed classes, so this always pushes unless already
   * on that screen.
   */
  open fun showForgotPasswordScreen() {
    val screenClass: Class<*> = ForgotPasswordController::class.java
    if (screenClass != javaClass) {
      if (screenClass == Login2Controller::class.java || screenClass == LoginController::class.java || screenClass == SignupController::class.java || screenClass == ScheduleController::class.java || screenClass == MgrScheduleController::class.java) {
        if (router.backstack.lastOrNull()?.controller() is ForgotPasswordController) {
          router.popCurrentController()
        } else {
          router.replaceTopController(buildRouterTransaction(ForgotPasswordController()))
        }
      } else {
        router.pushController(buildRouterTransaction(ForgotPasswordController()))
      }
    }
  }

  /**
   * Works like showCropCameraScreen but opens the gallery variant, CropController(false).
   */
  open fun showCropGalleryScreen() {
    val screenClass: Class<*> = CropController::class.java
    if (screenClass != javaClass) {
      if (screenClass == Login2Controller::class.java || screenClass == LoginController::class.java || screenClass == SignupController::class.java || screenClass == ScheduleController::class.java || screenClass == MgrScheduleController::class.java) {
        if (router.backstack.lastOrNull()?.controller() is CropController) {
          router.popCurrentController()
        } else {
          router.replaceTopController(buildRouterTransaction(CropController(false)))
        }
      } else {
        router.pushController(buildRouterTransaction(CropController(false)))
      }
    }
  }

  override fun showLogin() {
    // A screen already gone from the back stack (a session cleared under it) routes nothing: the landing stays alone.
    if (isBeingDestroyed || isDestroyed) return
    val screenClass: Class<*> = Login2Controller::class.java
    if (screenClass != javaClass) {
      // Login2Controller is listed, so this pops when it is already on top and otherwise replaces
      // the top controller.
      if (screenClass == Login2Controller::class.java || screenClass == LoginController::class.java || screenClass == SignupController::class.java || screenClass == ScheduleController::class.java || screenClass == MgrScheduleController::class.java) {
        if (router.backstack.lastOrNull()?.controller() is Login2Controller) {
          router.popCurrentController()
        } else {
          router.replaceTopController(buildRouterTransaction(Login2Controller()))
        }
      } else {
        router.pushController(buildRouterTransaction(Login2Controller()))
      }
    }
  }

  /**
   * Does nothing without coordinates. With a street and a city it adds an address query in which
   * spaces become +. Example: 1 Oak St, Town, ST, 12345 at 1.5,2.5 gives
   * geo:1.5,2.5?q=1+Oak+St,Town,ST+12345.
   */
  override fun navigateToAddress(address: Address) {
    address.coordinates?.apply {
      if (address.street.isNotBlank() && address.city.isNotBlank()) {
        openMap("geo:$latitude,$longitude?q=${address.street},${address.city},${address.state} ${address.zipcode}".replace(Regex(" "), "+"))
      } else openMap("geo:$latitude,$longitude")
    }
  }

  /**
   * The message is the default text, a period, a blank line and then the link. It returns false
   * only when starting the chooser throws.
   */
  open fun sendReferralMessage(text: String): Boolean {
    val msg = StringBuilder().append(getString(R.string.refer_custom_msg_default)).append(".")
        .append("\n\n")
        .append(text)
    try {
      startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, msg.toString()), getString(R.string.share_referral_with)))
      trackScreen("External messaging app", "ExtMessaging")
    } catch (e: Exception) {
      if (e.reportNonNetworkError()) Crashlytics.logException(e)
      showSheet(SnackbarMessage("Unable to open SMS app, please make sure you one installed"))
      return false
    }
    return true
  }

  private fun openMap(uri: String) {
    try {
      startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
      trackScreen("External maps app", "ExtGoogleMaps")
    } catch (e: Exception) {
      if (e.reportNonNetworkError()) Crashlytics.logException(e)
      showSheet(SnackbarMessage("Unable to open map, please make sure you have the latest version of Google Maps"))
    }
  }

  /**
   * Each coordinate gets its own random offset in [-0.007, 0.007) before the map opens.
   */
  open fun openMapsAt(coords: Coordinates) {
    openMap("geo:${coords.latitude + ((Math.random() - 0.5) * 0.014)},${coords.longitude + ((Math.random() - 0.5) * 0.014)}")
  }

  open fun showOnboard(type: OnboardType) {
    val screenClass: Class<*> = OnboardController::class.java
    if (screenClass != javaClass) {
      if (screenClass == Login2Controller::class.java || screenClass == LoginController::class.java || screenClass == SignupController::class.java || screenClass == ScheduleController::class.java || screenClass == MgrScheduleController::class.java) {
        if (router.backstack.lastOrNull()?.controller() is OnboardController) {
          router.popCurrentController()
        } else {
          router.replaceTopController(buildRouterTransaction(OnboardController(type)))
        }
      } else {
        router.pushController(buildRouterTransaction(OnboardController(type)))
      }
    }
  }

  /**
   * Blank numbers are ignored. ACTION_DIAL opens the dialer prefilled and does not place the call.
   */
  open fun dialPhone(number: String) {
    if (number.isBlank()) return
    try {
      startActivity(Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:$number")))
      trackScreen("External phone app", "ExtPhone")
    } catch (e: Exception) {
      if (e.reportNonNetworkError()) Crashlytics.logException(e)
      showSheet(SnackbarMessage("Unable to open phone app"))
    }
  }

  open fun openPlayStore() {
    mainActivity?.openPlayStore()
  }

  /**
   * uri may be null, which leaves the intent's data unset.
   */
  override fun navSettings(action: String, uri: Uri?) {
    val intent = Intent().also {
      it.action = action
      it.data = uri
    }
    startActivity(intent)
  }

  /**
   * Beta builds open the bug report dialog and return. Other builds show an alert whose report
   * button opens a composer prefilled with the version name.
   */
  open fun reportBug() {
    if (BuildConfig.BUILD_TYPE == "beta") {
      trackScreen("Bugsee", "Bugsee")
      bugsee.showReportDialog()
      return
    }
    showSheet(AlertEvent(R.string.alert_report_bug_msg, R.string.alert_report_bug_title) {
      setNegativeAction()
      setPositiveAction(R.string.btn_report) {
        showMessage("Bug report for Android v${BuildConfig.VERSION_NAME}\n\nDetails:\n\n")
      }
    })
  }

  open fun navigateBack() {
    router.popCurrentController()
  }

  /**
   * Uses the same 150 ms vertical animation for both push and pop.
   */
  protected fun buildRouterTransaction(controller: Controller): RouterTransaction {
    return RouterTransaction.with(controller)
        .pushChangeHandler(VerticalChangeHandler(150))
        .popChangeHandler(VerticalChangeHandler(150))
  }

  /**
   * Later snoozes the prompt for 60 days without marking the app rated. Rate stores rated with a
   * 60-day snooze; RateAppSnoozeAction sets HAS_RATED_APP to false first, so the true set after it
   * is the final value. SAVED_GOOD_SHIFT_REVIEW is reset as soon as the dialog is requested,
   * whatever the answer.
   */
  open fun showRateAppDialog() {
    showSheet(AlertEvent(R.string.alert_please_rate_app) {
      setNeutralAction(R.string.btn_later, RateLaterAction)
      setPositiveAction(R.string.btn_rate) {
        RateAppSnoozeAction(true, 60)
        AppGlobals.analytics.setUserProperty("HAS_RATED_APP", "true")
        openPlayStore()
      }
    })
    prefs.putPrefs("SAVED_GOOD_SHIFT_REVIEW" to false)
  }

  /**
   * Detaches the adapter, layout manager and scroll listeners so the RecyclerView stops
   * referencing them.
   */
  fun clearRecycler(recyclerView: RecyclerView) {
    recyclerView.apply {
      adapter = null
      layoutManager = null
      clearOnScrollListeners()
    }
  }

  /**
   * Matched by mask as the request code. When a result arrives, every request with that mask is
   * removed, but only the first one is answered.
   */
  val pendingPermissionRequests = mutableListOf<PermissionRequest>()

  /**
   * Unknown request codes are ignored. It re-checks the permissions instead of reading
   * grantResults, so the result is true only if all of them are held now.
   */
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    pendingPermissionRequests.firstOrNull { it.mask == requestCode }?.let {
      pendingPermissionRequests.removeAll { pending -> pending.mask == requestCode }
      it.result(it.permissions.all { hasPermission(it) })
    }
  }

  /**
   * An empty or fully granted array answers true at once. Otherwise it asks only for the missing
   * permissions. The inner call is Conductor's String-array overload, not this method.
   */
  override fun requestPermissions(permissions: Array<Permission>, result: (Boolean) -> Unit) {
    when {
      permissions.all { hasPermission(it) } -> result(true)
      else -> {
        val missingPermissions = permissions.filter { !hasPermission(it) }.toTypedArray()
        val pr = PermissionRequest(missingPermissions, result)
        pendingPermissionRequests.add(pr)
        val names = Array(pr.permissions.size) { pr.permissions[it].permissionName }
        requestPermissions(names, pr.mask)
      }
    }
  }
}
