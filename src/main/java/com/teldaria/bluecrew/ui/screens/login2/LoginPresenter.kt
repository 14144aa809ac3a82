/*
 * Drives the login request. It calls BlueCrewApi.login, shows progress through the view's
 * refreshLayout, and on success picks the next destination from the returned user. Failures are
 * logged, sent to Crashlytics when they are not network errors, and shown on screen only for a
 * wrong username or password. The subscription is added to the view's disposable container.
 */
package com.teldaria.bluecrew.ui.screens.login2

import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.AccountStatus
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.util.observeOnMainThread
import com.teldaria.bluecrew.domain.chat.getString
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.chat.logUiAction
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.domain.exceptions.NetworkException
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.ui.base.BaseScreenContract
import com.teldaria.bluecrew.ui.base.BaseScreenHelper
import com.teldaria.bluecrew.ui.base.extensions.addTo
import com.teldaria.bluecrew.ui.base.extensions.refreshWhileSingle
import com.crashlytics.android.Crashlytics

class LoginPresenter(controller: Login2Controller) : BaseScreenHelper(), LoginContract.LoginViewProvider {
    val view: LoginContract.LoginView = controller

    override val screenView get() = view

    /**
     * When networkError is given, it replaces the actual failure in handleLoginError, so the
     * caller's exception decides what is shown.
     */
    fun login(email: String, password: String, networkError: NetworkException? = null) {
        logUiAction("login")
        val subscription = BlueCrewApi.login(email, password)
                .refreshWhileSingle { view.refreshLayout }
                .observeOnMainThread()
                .subscribe({ user ->
                    logEvent(FirebaseEvent.AUTH_LOGIN_SUCCESS)
                    saveCredentials(email, password)
                    // Users still in signup, or on a region waitlist, go on to the next signup
                    // screen; everyone else goes to the schedule.
                    if (user.isInSignup || user.status == AccountStatus.STARTED_SIGN_UP || user.status == AccountStatus.REGION_WAITLIST) {
                        view.showNextScreen()
                    } else {
                        view.navSchedule(true)
                    }
                }, { error ->
                    logEvent(FirebaseEvent.AUTH_LOGIN_FAIL)
                    if (error.reportNonNetworkError())
                        Crashlytics.logException(error.fillInStackTrace())
                    handleLoginError(networkError ?: error)
                })
        subscription.addTo(view.disposable)
    }

    private fun saveCredentials(username: String, password: String) {
    }

    private fun handleLoginError(error: Throwable) {
        // The as? cast gives null for errors that are not NetworkException, so those reach the
        // empty else branch and show nothing.
        when ((error as? NetworkException)?.reason) {
            "INCORRECT_USERNAME", "INCORRECT_PASSWORD" -> view.showError(getString(R.string.invalid_login))
            else -> {
            }
        }
    }
}
