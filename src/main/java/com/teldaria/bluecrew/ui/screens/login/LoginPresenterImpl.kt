/*
 * Runs the login screen's network flows: login, password reset, signup validation, lead creation
 * for unserved zip codes, and demo start. Each request is observed on the main thread and shows
 * the view's refresh layout while it is pending. Its subscription is added to view.disposable.
 * Failures are first sent to Crashlytics when reportNonNetworkError says so. Then handleLoginError
 * maps the server's reason code to field errors, sheets or a re-login. Referral data stored by
 * parseParams ends up in the UserCreate that is passed to signup.
 */
package com.teldaria.bluecrew.ui.screens.login

import com.teldaria.bluecrew.ui.base.feedback.Alert as AlertEvent
import com.teldaria.bluecrew.ui.base.feedback.Snack as SnackbarMessage
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.util.observeOnMainThread
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.SessionManager
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.chat.logUiAction
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.domain.exceptions.NetworkException
import com.teldaria.bluecrew.domain.models.bodies.Answer
import com.teldaria.bluecrew.ui.base.BaseScreenHelper
import com.teldaria.bluecrew.ui.base.demo.DemoDataSeeder
import com.teldaria.bluecrew.ui.base.demo.DemoSeeder
import com.teldaria.bluecrew.ui.base.extensions.addTo
import com.teldaria.bluecrew.ui.base.extensions.refreshWhileCompleting
import com.teldaria.bluecrew.ui.base.extensions.refreshWhileSingle
import com.teldaria.bluecrew.ui.base.feedback.Alert
import com.teldaria.bluecrew.ui.base.feedback.Snack
import com.crashlytics.android.Crashlytics
import org.json.JSONObject

class LoginPresenterImpl(controller: LoginController) : BaseScreenHelper(), LoginContract.LoginPresenter {

    /**
     * The controller must also implement LoginView, or construction fails with a
     * ClassCastException.
     */
    val view = controller as LoginContract.LoginView
    override val screenView get() = view

    /**
     * These three stay null until parseParams runs, and validateUser copies them into the
     * UserCreate.
     */
    private var paramsJson: String? = null
    private var feature: String? = null
    private var referrerCode: String? = null
    
    
    /**
     * Keys that are missing fall back to optString defaults, so feature becomes "REFERRAL" when
     * "~feature" is absent.
     */
    fun parseParams(params: JSONObject) {
        referrerCode = params.optString("referrerCode")
        feature = params.optString("~feature", "REFERRAL")
        paramsJson = params.toString()
    }
    
    
    fun startDemo(asManager: Boolean) {
        val demo = if (asManager) {
            DemoSeeder()
        } else {
            DemoDataSeeder()
        }

        // The session user is replaced before seeding, so the seeded data and the schedule screen
        // both see the demo user.
        SessionManager.updateUser(newUser = demo.user)

        logEvent(if (asManager) FirebaseEvent.MGR_DEMO else FirebaseEvent.DEMO)
        demo.seedDatabase()
        view.navSchedule(true)
    }

    /**
     * A non-null networkError means this call is a re-login after a duplicate signup error, and
     * that error is reported if the login fails.
     */
    fun attemptLogin(email: String, password: String, networkError: NetworkException? = null) {
        // A re-login skips this guard, so it is not dropped while the signup request that
        // triggered it may still count as refreshing.
        if (isRefreshing() && networkError == null)
            return

        logUiAction("login")
        val subscription = BlueCrewApi.login(email, password).observeOnMainThread()
                .refreshWhileSingle { view.refreshLayout }
                .subscribe({ user ->
                    saveCredentials(email, password)

                    // Users who are still in signup resume it without prefilled data, and everyone
                    // else goes to the schedule.
                    if (user.isInSignup) {
                        view.proceedToSignUp(null)
                    } else {
                        view.navSchedule(true)
                    }
                }, {
                    if (it.reportNonNetworkError())
                        Crashlytics.logException(it.fillInStackTrace())

                    // The original duplicate error takes priority over the login failure, and a
                    // null zipcode marks this as a login. So a failed re-login shows the duplicate
                    // email or phone sheet instead of a second re-login.
                    handleLoginError(email, password, null, networkError ?: it, false) {
                        // retry action
                        if (networkError == null) { // unless retrying after a duplicate signup error
                            attemptLogin(email, password, networkError)
                        }
                    }
                })

        subscription.addTo(view.disposable)
    }

    /**
     * Ignored while any request is refreshing, and a failure offers a retry that calls this method
     * again.
     */
    fun resetPassword(email: String) {
        if (isRefreshing()) return

        val subscription = BlueCrewApi.requestPasswordReset(email).observeOnMainThread()
                .refreshWhileCompleting { view.refreshLayout }
                .subscribe({
                    view.showSheet(SnackbarMessage(R.string.alert_pw_reset_sent))
                }, {
                    if (it.reportNonNetworkError())
                        Crashlytics.logException(it.fillInStackTrace())

                    view.showError(msgRes = R.string.alert_pw_reset_failed, error = it, onRetry = {
                        resetPassword(email)
                    })
                })

        subscription.addTo(view.disposable)
    }

    /**
     * A successful validation starts signup with a partly filled UserCreate. Code and names are
     * empty strings here, and the referral fields come from parseParams.
     */
    fun validateUser(
            email: String,
            password: String,
            phone: String,
            zipcode: String
    ) {
        val subscription = BlueCrewApi.validateUser(password, phone, email, zipcode).observeOnMainThread()
                .refreshWhileCompleting { view.refreshLayout }
                .subscribe({
                    saveCredentials(email, password)
                    view.proceedToSignUp(
                            Answer.UserCreate(
                                    branchParams = paramsJson,
                                    code = "",
                                    email = email,
                                    firstName = "",
                                    lastName = "",
                                    password = password,
                                    phone = phone,
                                    referredFrom = feature,
                                    referrerCode = referrerCode,
                                    zipcode = zipcode
                            ))
                }, {
                    if (it.reportNonNetworkError())
                        Crashlytics.logException(it.fillInStackTrace())

                    // Passing zipcode and true here selects the signup wording and makes a
                    // duplicate error trigger a login attempt.
                    handleLoginError(email, password, zipcode, it, true, phone) {
                        validateUser(email, password, phone, zipcode)
                    }
                })

        subscription.addTo(view.disposable)
    }

    /**
     * Used only for ER_ZIPCODE. It records the lead and then shows an out-of-region alert whose
     * confirm button reloads the screen. A failure here is only logged and not shown.
     */
    private fun createLegacyUser(email: String, phone: String, zipcode: String) {
        val subscription = BlueCrewApi.createLead(email, phone, zipcode).observeOnMainThread()
                .refreshWhileCompleting { view.refreshLayout }
                .doOnComplete {
                    view.showSheet(AlertEvent(R.string.zipcode_invalid_region_msg, R.string.zipcode_invalid_region_title) {
                        setPositiveAction {
                            view.reloadScreen()
                        }
                    })
                }.subscribe(EmptyAction, ErrorLogConsumer)

        subscription.addTo(view.disposable)
    }
    
    private fun saveCredentials(email: String, password: String) {
    }
    
    /**
     * zipcode being non-null marks a signup, and it changes the error titles. Example:
     * validateUser fails with ER_DUP_EMAIL, so isSignup is true and attemptLogin runs with that
     * error. If the login also fails, this method runs again with the duplicate error and isSignup
     * false, and it shows the duplicate email alert with a password reset button.
     */
    private fun handleLoginError(email: String, password: String, zipcode: String?, networkError: Throwable, isSignup: Boolean, phone: String = "", continuation: () -> Unit) {
        // Only a NetworkException carries a server reason code, and any other throwable gets the
        // generic error with retry.
        val responseBody = when (networkError) {
            is NetworkException -> networkError.reason
            else -> {
                view.showError(
                        msgRes = if (zipcode != null) R.string.alert_error_signup_title else R.string.alert_log_in_failed,
                        error = networkError,
                        onRetry = continuation)
                // Returning here keeps non-network errors out of the reason-code mapping below.
                return
            }
        }

        when (responseBody) {
            "ER_USERNAME" -> {
                view.showEmailError(R.string.invalid_email)
                view.showSheet(SnackbarMessage(R.string.invalid_email))
            }

            "ER_DUP_PHONE" -> {
                // During signup a duplicate phone may mean the account already exists, so a login
                // with the same credentials is tried first.
                if (isSignup) {
                    attemptLogin(email, password, networkError as NetworkException)
                } else {
                    view.showPhoneError(R.string.invalid_phone_duplicate)
                    view.showSheet(AlertEvent(R.string.alert_duplicate_phone_msg, R.string.alert_duplicate_phone_title) {
                        setNeutralAction(R.string.btn_help) {
                            view.showMessage("I'm trying to sign up and the app says there's a duplicate phone number.\n")
                        }

                        setPositiveAction()
                    })
                }
            }

            "ER_DUP_EMAIL", "ER_DUP_ENTRY" -> {
                if (isSignup) {
                    // Same fallback as for a duplicate phone: try to log the user in before
                    // reporting the duplicate email.
                    attemptLogin(email, password, networkError as NetworkException)
                } else {
                    view.showEmailError(R.string.invalid_email_duplicate)
                    view.showSheet(SnackbarMessage(R.string.invalid_email_duplicate))
                    // This second sheet follows the snackbar. Its positive button sends a password
                    // reset for this email.
                    view.showSheet(AlertEvent(R.string.alert_duplicate_email_msg, R.string.alert_duplicate_email_title) {
                        setNeutralAction(R.string.btn_help) {
                            view.showMessage("I'm trying to sign up and the app says there's a duplicate email.\n")
                        }

                        setNegativeAction()
                        setPositiveAction(R.string.btn_reset) {
                            resetPassword(email)
                        }
                    })
                }
            }

            "ER_PHONE" -> {
                view.showPhoneError(R.string.invalid_phone)
                view.showSheet(SnackbarMessage(R.string.invalid_phone))
            }

            "ER_ZIPCODE" -> {
                // zip code outside the served region -- record a lead and inform the user
                createLegacyUser(email, phone, zipcode ?: "")
            }

            "INCORRECT_PASSWORD" -> {
                view.showPasswordError()

                // A non-null zipcode means the wrong password came from a signup re-login, so the
                // user is told the account already exists.
                if (zipcode != null) {
                    view.showSheet(AlertEvent(R.string.alert_signup_pw_incorrect, R.string.alert_error_signup_title) {
                        setNeutralAction(R.string.btn_help) {
                            view.showMessage("I'm trying to sign up and the app says my account already exists.\n")
                        }
                        setPositiveAction()
                    })
                } else {
                    view.showSheet(SnackbarMessage(R.string.snack_login_incorrect_password))
                }
            }

            else -> {
                // An unrecognised reason code gets the same generic error and retry as a
                // non-network failure.
                view.showError(
                        msgRes = if (zipcode != null) R.string.alert_error_signup_title else R.string.alert_log_in_failed,
                        error = networkError,
                        onRetry = continuation)
            }
        }
    }
}
