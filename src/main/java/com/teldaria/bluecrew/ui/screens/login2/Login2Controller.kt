/*
 * Runs a login landing screen. It wires the buttons and two text inputs of the inflated view,
 * checks email and password locally, and hands valid credentials to LoginPresenter, which is built
 * with this controller as its LoginView. A bottom sheet holds the login form: the login button
 * expands it, and cancel or back collapses it. Its behavior is only looked up in onAttach, so
 * every handler that touches bottomSheetBehavior needs attach to have run after onCreateView.
 * Attaching also wipes stored sign-up values and may jump straight to sign-up.
 */
package com.teldaria.bluecrew.ui.screens.login2

import com.teldaria.bluecrew.domain.chat.getString as getString2
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.getDrawable
import com.teldaria.bluecrew.domain.chat.getString
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.chat.putPrefs
import com.teldaria.bluecrew.ui.base.BaseController
import com.teldaria.bluecrew.ui.base.extensions.getTintedDrawable
import com.teldaria.bluecrew.ui.base.extensions.getText
import com.teldaria.bluecrew.ui.base.extensions.setText
import com.bluelinelabs.conductor.ChangeHandlerFrameLayout
import com.teldaria.bluecrew.ui.base.widgets.TextInput
import com.teldaria.bluecrew.ui.screens.login.LoginController
import com.teldaria.bluecrew.ui.screens.mgrschedule.MgrScheduleController
import com.teldaria.bluecrew.ui.screens.schedule.ScheduleController
import com.teldaria.bluecrew.ui.screens.signup.SignupController
import com.teldaria.bluecrew.ui.screens.signup.prequestions.PrequestionsSetupItem
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.android.synthetic.main.controller_login_landing.view.*

class Login2Controller : BaseController(), LoginContract.LoginView {

    // The layout whose synthetic view properties, such as inputEmail and bLogin, onCreateView
    // reads.
    private val layoutId: Int = R.layout.controller_login_landing
    override val layoutRes: Int get() = layoutId

    // These four fields are assigned in onCreateView. validateInputs, validateEmail, clearErrors
    // and clearFields read them, so none of those may run before the view exists.
    lateinit var emailInput: TextInput
    lateinit var passwordInput: TextInput
    lateinit var loginErrorText: TextView
    lateinit var loginButton: Button
    // Built at construction with this controller as its view, so the presenter exists before any
    // view does.
    val presenter: LoginPresenter = LoginPresenter(this)
    // Set in onAttach, not onCreateView. bLogin2, bCancel and handleBack read it and would throw
    // if they ran before attach.
    lateinit var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>

    // Matches one or more of the listed characters. Inside the class, '+-/' is a range, so ',',
    // '-', '.' and '/' are accepted too. For example, "first.last" matches, while "a b" fails on
    // the space.
    private val localPartPattern = Regex("([A-Za-z0-9!#$%‘*+-/=?^_`{|}~])+")
    // Only letters, digits, apostrophe, dot and hyphen; "mail.com" and "mail2.com" pass.
    private val domainPattern = Regex("([A-Za-z0-9'.-])+")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = super.onCreateView(inflater, container)
        // The null-safe chain makes this a no-op when there is no activity or no container view.
        mainActivity?.findViewById<ChangeHandlerFrameLayout>(R.id.container)?.rootView?.setBackgroundResource(R.color.grey_200)
        navigationBarColor = 0
        trackScreen("login2", "Login2Controller")
        // Pan mode shifts the content so the focused input stays visible, rather than resizing the
        // window. activity!! throws if no activity is attached.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        emailInput = view.inputEmail
        passwordInput = view.inputPassword
        loginErrorText = view.tvLoginError
        loginButton = view.bLogin

        // Closes the keyboard, then moves focus to the sheet so no input keeps it. The listener
        // below only fires when focus changes, so the second requestFocus does not loop.
        val hideKeyboard: () -> Unit = {
            val imm: InputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)

            view.clLoginBottomSheet.requestFocus()
        }

        view.clLoginBottomSheet.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) hideKeyboard()
        }

        // bSignUp2 reaches sign-up through showNextScreen, which logs its own event as well.
        // bSignup below instead replaces this screen with LoginController.
        view.bSignUp2.setOnClickListener {
            logEvent(FirebaseEvent.AUTH_LANDING_CLICKSIGNUP)
            showNextScreen()
        }

        view.bLogin2.setOnClickListener {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            logEvent(FirebaseEvent.AUTH_LANDING_CLICKLOGIN)
        }

        // Collapses the sheet and clears the text, the errors and the keyboard, so the form is
        // empty when it reopens.
        view.bCancel.setOnClickListener {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            clearFields()
            logEvent(FirebaseEvent.AUTH_LOGIN_CLICKCANCEL)
        }

        view.bSignup.setOnClickListener {
            router.replaceTopController(buildRouterTransaction(LoginController()))
        }

        // Login runs only when validateInputs passes. The text read here comes from the same views
        // as emailInput and passwordInput.
        view.bLogin.setOnClickListener {
            if (validateInputs()) {
                login(
                    view.inputEmail.getText(),
                    view.inputPassword.getText()
                )
            }
        }

        view.bForgotPW.setOnClickListener {
            logEvent(FirebaseEvent.AUTH_LOGIN_CLICKFORGOTPASSWORD)
            showForgotPasswordScreen()
        }

        view.inputEmail.addTextWatcher(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Recomputes the look of the button on every keystroke. The enabled look needs a valid
            // email and a non-empty password. validateEmail also writes or clears loginErrorText,
            // so errors show while typing. Only the background changes here; a click still runs
            // validateInputs.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (validateEmail() && view.inputPassword.getText().isNotEmpty()) {
                    loginButton.background = view.getTintedDrawable(R.drawable.btn_continue_enabled)
                } else {
                    loginButton.background = view.getTintedDrawable(R.drawable.btn_continue_disabled)
                }
            }
        })

        view.inputPassword.addTextWatcher(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // This watcher needs at least two password characters for the enabled look: "a"
                // keeps it disabled and "ab" enables it. While the password has focus, an email
                // without '@' fails validateEmail and shows the email error.
                if (validateEmail() && view.inputPassword.getText().length > 1 && view.inputEmail.getText().isNotEmpty()) {
                    loginButton.background = view.getTintedDrawable(R.drawable.btn_continue_enabled)
                } else {
                    loginButton.background = view.getTintedDrawable(R.drawable.btn_continue_disabled)
                }
            }
        })

        logEvent(FirebaseEvent.AUTH_LOGIN_LANDPAGE)

        return view
    }

    // Runs on every attach, so the stored sign-up values are reset each time this screen returns,
    // not only the first time.
    override fun onAttach(view: View) {
        super.onAttach(view)
        // BottomSheetBehavior.from throws if the sheet's layout params carry no
        // BottomSheetBehavior.
        bottomSheetBehavior = BottomSheetBehavior.from(view.findViewById<ConstraintLayout>(R.id.clLoginBottomSheet))

        // Reset stored sign-up data
        prefs.putPrefs("SETUP_USER_CREATE_FN" to "")
        prefs.putPrefs("SETUP_USER_CREATE_LN" to "")
        prefs.putPrefs("SETUP_USER_CREATE_EMAIL" to "")
        prefs.putPrefs("SETUP_USER_CREATE_PASSWORD" to "")
        PrequestionsSetupItem.savedPassword = ""
        prefs.putPrefs("SETUP_USER_CREATE_REFERRAL" to "0")
        prefs.putPrefs("SETUP_USER_CREATE_SOURCE" to "")

        // If handleBranchParams yields params with a referrerCode key, sign-up opens at once,
        // without the login form.
        handleBranchParams { params ->
            if (params.has("referrerCode")) {
                showNextScreen()
            }
        }
    }

    // In the shown code, only bLogin calls this, after validateInputs. Old errors are cleared
    // first, so a later showError message stands alone.
    fun login(email: String, password: String) {
        hideKeyboard()
        clearErrors()
        presenter.login(email, password)
    }

    // target is always SignupController, and this controller is not one, so both checks pass. If a
    // SignupController is already on top of the back stack, the router pops to root. Otherwise a
    // new SignupController becomes the root, which drops this screen. A tap on bSignUp2 therefore
    // logs two events.
    override fun showNextScreen() {
        logEvent(FirebaseEvent.AUTH_LOGIN_CLICKCREATEACCOUNT)
        val target: Class<*> = SignupController::class.java
        if (target != javaClass) {
            // From these screens the sign-up screen is pushed unless it is already on top; otherwise it becomes the root
            if (target == Login2Controller::class.java
                || target == LoginController::class.java
                || target == SignupController::class.java
                || target == ScheduleController::class.java
                || target == MgrScheduleController::class.java
            ) {
                if (router.backstack.lastOrNull()?.controller() is SignupController) {
                    router.popToRoot()
                } else {
                    router.setRoot(buildRouterTransaction(SignupController()))
                }
            } else {
                router.pushController(buildRouterTransaction(SignupController()))
            }
        }
    }

    // Checks in this order: both fields empty, email empty, password empty, no '@', then
    // validateEmail. The first failure sets the message, marks the inputs involved and returns
    // false. For example, "bob" with a password fails at the '@' check.
    private fun validateInputs(): Boolean {
        if (emailInput.getText().isEmpty() && passwordInput.getText().isEmpty()) {
            loginErrorText.setText(
                getString2(R.string.error_setup_empty_fields)
            )
            // The wording goes to loginErrorText; the inputs only get a single-space error.
            passwordInput.setError(" ")
            emailInput.setError(" ")
            // Only the both-empty case resets the button look. Other failures leave whatever look
            // the watchers last set.
            loginButton.background = getDrawable(R.drawable.btn_continue_disabled)
            return false
        } else {
            if (emailInput.getText().isEmpty()) {
                loginErrorText.setText(
                    getString2(R.string.error_setup_empty_fields)
                )
                emailInput.setError(" ")
                return false
            }

            if (passwordInput.getText().isEmpty()) {
                loginErrorText.setText(
                    getString2(R.string.error_setup_empty_fields)
                )
                passwordInput.setError(" ")
                return false
            }
        }

        // The check runs on trimmed, lowercased text, so surrounding spaces never cause this
        // failure.
        if (!getNormalizedEmail(emailInput).contains('@')) {
            loginErrorText.setText(
                getString2(R.string.error_setup_valid_email)
            )
            emailInput.setError(" ")
            return false
        }

        // Repeats the split checks and clears loginErrorText when they all pass.
        return validateEmail()
    }

    // Clears the messages but keeps the typed text, unlike clearFields.
    private fun clearErrors() {
        loginErrorText.setText("")
        emailInput.setError(null)
        passwordInput.setError(null)
    }

    private fun clearFields() {
        loginErrorText.setText("")
        emailInput.setText("")
        passwordInput.setText("")
        emailInput.setError(null)
        passwordInput.setError(null)
        hideKeyboard()
    }

    // Splits on '@' and checks each part. It returns the result and also updates the error UI.
    // "a@b@c" gives three parts and fails. "bob@" leaves an empty domain, which skips the domain
    // check and passes.
    private fun validateEmail(): Boolean {
        val splitEmail = getNormalizedEmail(emailInput).split('@')
        var localPart = ""
        var domain = ""
        if (splitEmail.size == 1)
            localPart = splitEmail[0]
        if (splitEmail.size == 2) {
            localPart = splitEmail[0]
            domain = splitEmail[1]
        }
        if (splitEmail.size > 2) {
            loginErrorText.setText(
                getString2(R.string.error_setup_valid_email)
            )
            emailInput.setError(" ")
            return false
        }


        // A single part means there is no '@'. That only counts as an error while the password
        // field has focus, so no error appears while the email is still being typed.
        if (splitEmail.size == 1) {
            if (passwordInput.hasFocus()) {
                loginErrorText.setText(
                    getString2(R.string.error_setup_valid_email)
                )
                emailInput.setError(" ")
                return false
            }
        }

        // An empty local part, as in "@mail.com", skips this check.
        if (localPart.isNotEmpty()) {
            if (!localPartPattern.matches(localPart)) {
                loginErrorText.setText(
                    getString2(R.string.error_setup_valid_email)
                )
                emailInput.setError(" ")
                return false
            }
        }

        // A bad domain gets the invalid-characters message. For example, "mail_x.com" fails on the
        // underscore.
        if (domain.isNotEmpty()) {
            if (!domainPattern.matches(domain)) {
                loginErrorText.setText(
                    getString2(R.string.error_setup_invalid_characters)
                )
                emailInput.setError(" ")
                return false
            }
        }

        // Also wipes a message left by an earlier failed check or by the presenter once the email
        // is valid again.
        loginErrorText.setText("")
        return true
    }

    // Back first collapses an expanded sheet and consumes the press. Every other sheet state falls
    // through to the default handling.
    override fun handleBack(): Boolean {
        return if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            true
        } else {
            super.handleBack()
        }
    }

    // Changes only the message text; the inputs keep their error marks.
    override fun showError(errorText: String) {
        loginErrorText.text = errorText
    }

    // Trims first, then lowercases with the rules of the default locale.
    private fun getNormalizedEmail(editText: TextInput): String {
        val email = editText.getText().trim().toLowerCase()
        return email
    }
}
