/*
 * Hosts the app's single Conductor router and the UI feedback channels of MainViewModel, starting
 * at WelcomeController when there is no saved state. onCreate wires the router, subscribes the
 * four observers and copies intent extras into prefs. It also schedules a daily remote-config
 * fetch that feeds checkVersionAndAlert, and it bumps an app-open counter. Version prompts travel
 * as Alert values on alertEvents, and onBackPressed clears those same LiveData values to dismiss
 * what is showing before the router gets the back press. The interval subscription lives from
 * onCreate until onDestroy.
 */
package com.teldaria.bluecrew.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.pm.PackageInfoCompat
import androidx.core.view.GravityCompat
import androidx.lifecycle.ViewModelProviders
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.teldaria.bluecrew.AppGlobals
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.enums.FirebaseParam
import com.teldaria.bluecrew.data.enums.RemoteConfig
import com.teldaria.bluecrew.data.util.observeOnMainThread
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.putPrefs
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.chat.logUiAction
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.domain.services.FcmPushReceiver
import com.teldaria.bluecrew.ui.base.feedback.Alert
import com.teldaria.bluecrew.ui.base.extensions.attachRouter
import com.teldaria.bluecrew.ui.base.extensions.dismissWindowCompat
import com.teldaria.bluecrew.ui.base.extensions.inputMethodManager
import com.teldaria.bluecrew.ui.base.extensions.getIntConfig
import com.teldaria.bluecrew.ui.base.extensions.observeLiveData
import com.teldaria.bluecrew.ui.base.extensions.remoteConfig
import com.teldaria.bluecrew.ui.screens.welcome.WelcomeController
import com.crashlytics.android.Crashlytics
import io.branch.referral.Branch
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_main.*
import java.util.concurrent.TimeUnit

class MainActivity : AppCompatActivity() {
    /**
     * Scoped to this activity through ViewModelProviders, so the same instance and its LiveData
     * values survive configuration changes.
     */
    val mainViewModel by lazy { ViewModelProviders.of(this).get(MainViewModel::class.java) }
    lateinit var router: Router
        private set
    /**
     * Holds the daily version-check subscription created in onCreate so that onDestroy can dispose
     * it.
     */
    private var intervalDisposable: Disposable? = null

    private val alertObserver by observeLiveData { mainViewModel.alertEvents }
    private val bottomSheetObserver by observeLiveData { mainViewModel.bottomSheetEvents }
    private val snackObserver by observeLiveData { mainViewModel.snackEvents }
    private val toastObserver by observeLiveData { mainViewModel.toastEvents }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        router = attachRouter(container, savedInstanceState) { WelcomeController() }

        // Set root controller
        if (!router.hasRootController()) {
            // Runs only on a fresh start; after a restore the router already holds its saved back
            // stack, and setting a root would replace that stack.
            router.setRoot(RouterTransaction.with(WelcomeController()))
        }

        logUiAction("app_open")

        // Views
        mainViewModel.alertEvents.observe(this, alertObserver)
        mainViewModel.bottomSheetEvents.observe(this, bottomSheetObserver)
        mainViewModel.snackEvents.observe(this, snackObserver)
        mainViewModel.toastEvents.observe(this, toastObserver)

        handleIntentExtras()
        // Opened by a link, the screens start Branch's session themselves (handleBranchParams), so that the link's
        // parameters reach them; left to itself, the SDK starts it first, with no callback, when the activity resumes.
        // A start with no link leaves it to the SDK again.
        Branch.expectDelayedSessionInitialization(intent?.data != null)

        // Regularly check app version
        val sub = Observable.interval(0L, 1L, TimeUnit.DAYS)
                .observeOnMainThread()
                .subscribe ({
                    // With zero initial delay the interval fires once right away and then every 24
                    // hours while the activity lives; each tick fetches and, on success, activates
                    // the fetched values before checking, so the check reads them.
                    remoteConfig.fetch().addOnSuccessListener {
                        remoteConfig.activate()
                        checkVersionAndAlert()
                    }
                }, {
                    // Errors for which reportNonNetworkError returns false are sent to Crashlytics
                    // as non-fatal exceptions.
                    if (! it.reportNonNetworkError())
                        Crashlytics.logException(it.fillInStackTrace())
                })
        intervalDisposable = sub

        // Rate app
        val existingTimesOpened = prefs.getString("SAVED_RATE_TIMES_OPENED", "0") as String
        // The count is stored as a string, so it is parsed and written back on each launch; for
        // example, a stored "4" becomes 5 and is saved as "5".
        val timesOpenedPlusOne = Integer.parseInt(existingTimesOpened) + 1
        prefs.putPrefs("SAVED_RATE_TIMES_OPENED" to timesOpenedPlusOne.toString())
    }

    override fun onStart() {
        super.onStart()
        // Emptied each time the activity becomes visible.
        FcmPushReceiver.pendingMessages.clear()
    }

    override fun onStop() {
        super.onStop()
        inputMethodManager.dismissWindowCompat(window.decorView.windowToken)
    }

    override fun onDestroy() {
        super.onDestroy()
        intervalDisposable?.dispose()
    }

    override fun onBackPressed() {
        // Back closes the topmost layer first: an alert, then the open drawer, then a bottom
        // sheet, then the router's back stack. Only when the router has nothing to pop does the
        // activity handle it. Setting a value to null is what dismisses it here.
        if (mainViewModel.alertEvents.value != null) {
            mainViewModel.alertEvents.setValue(null)
        } else  if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers()
        } else if (mainViewModel.bottomSheetEvents.value != null) {
            mainViewModel.bottomSheetEvents.setValue(null)
        } else if (! router.handleBack()) {
            super.onBackPressed()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent must come first: handleIntentExtras reads getIntent(), which would otherwise
        // still return the intent that launched the activity.
        setIntent(intent)
        handleIntentExtras()
    }

    fun openPlayStore() {
        val url: (String) -> Unit = {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
            Crashlytics.setString("Screen", "External Play Store app")
            AppGlobals.firebaseAnalytics.setCurrentScreen(this, "External Play Store app", "ExtPlayStore")
        }
        // The market: URI opens the store app. If no activity handles it, startActivity throws
        // ActivityNotFoundException and the web listing URL is tried instead. The Crashlytics key
        // and analytics screen are set only after a launch succeeds.
        try {
            url("market://details?id=$packageName")
        } catch (anfe: ActivityNotFoundException) {
            url("https://play.google.com/store/apps/details?id=$packageName")
        }
    }

    private fun handleIntentExtras() {
        // Runs only when the intent has extras, and then writes all four keys: a missing int is
        // written as 0, a missing boolean as false, and a missing string or array as null.
        intent?.extras?.run {
            prefs.putPrefs(
                    "SAVED_RECOMMENDED_JOB_IDS" to this.getStringArray("SAVED_RECOMMENDED_JOB_IDS")?.toSet(),
                    "SAVED_DETAIL_JOB_ID" to this.getString("SAVED_DETAIL_JOB_ID"),
                    "SAVED_DETAIL_SHIFT" to this.getInt("SAVED_DETAIL_SHIFT"),
                    "SAVED_CLOCK_HELP" to this.getBoolean("SAVED_CLOCK_HELP"))
        }
    }

    private fun checkVersionAndAlert() {
        // A postpone deadline in the future suppresses both prompts, including the required-update
        // one; the default of 0 never suppresses.
        val postponeMs = prefs.getLong("SAVED_POSTPONE_APP_UPDATE", 0L)
        if (postponeMs > System.currentTimeMillis())
            return

        val version = PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0))
        val minVersion = remoteConfig.getIntConfig(RemoteConfig.MIN_APP_VERSION)
        val currVersion = remoteConfig.getIntConfig(RemoteConfig.CURRENT_APP_VERSION)
        logEvent(FirebaseEvent.VERSION_CHECK,
            FirebaseParam.APP_VERSION     to version,
            FirebaseParam.MIN_VERSION     to minVersion,
            FirebaseParam.CURRENT_VERSION to currVersion)
        // Example: installed 41, min 40 and current 43 gives the optional prompt; installed 39
        // gives the required one, because the first matching branch wins; installed 43 or higher
        // shows nothing.
        when {
            version < minVersion -> {
                mainViewModel.alertEvents.setValue(Alert(
                        R.string.alert_update_req_msg,
                        R.string.alert_update_req_title) {
                    // In the required case, cancelling leads to the store just as the update
                    // button does.
                    setOnCancelListener { openPlayStore() }
                    setPositiveAction(R.string.btn_update) { openPlayStore() }})
            }
            version < currVersion -> {
                mainViewModel.alertEvents.setValue(Alert(
                        R.string.alert_update_avail_msg,
                        R.string.alert_update_avail_title) {
                    // Cancelling the optional prompt stores no postpone, so the prompt returns on
                    // the next check.
                    setOnCancelListener { }
                    // Postpone the update prompt for 8 hours
                    setNeutralAction(R.string.btn_later) { prefs.putPrefs("SAVED_POSTPONE_APP_UPDATE" to (System.currentTimeMillis() + (8 * 3600 * 1000))) }
                    setPositiveAction(R.string.btn_update) { openPlayStore() }})
            }
        }
    }
}
