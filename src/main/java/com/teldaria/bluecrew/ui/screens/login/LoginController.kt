/*
 * Runs the login screen, which can switch into a signup mode. Field edits go through
 * afterTextChanged to the validate functions, which set each field's error state. Button clicks
 * log an event and then open a link, show a sheet, or hand the normalized input to the presenter.
 * The presenter reports back through the show error functions. A single visibility check on
 * groupSignup decides which mode is active, and both the Signup button and back handling rely on
 * it.
 */
package com.teldaria.bluecrew.ui.screens.login

import com.teldaria.bluecrew.ui.screens.signup.SignupController
import android.graphics.Color
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.annotation.StringRes
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.enums.FirebaseParam
import com.teldaria.bluecrew.data.enums.OnboardType
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.models.bodies.Answer
import com.teldaria.bluecrew.domain.SessionManager
import com.teldaria.bluecrew.ui.base.BaseController
import com.teldaria.bluecrew.ui.base.feedback.Alert
import com.teldaria.bluecrew.ui.base.feedback.Snack
import com.teldaria.bluecrew.ui.base.extensions.addWatchers
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.extensions.inputMethodManager
import com.teldaria.bluecrew.ui.base.extensions.layoutInflater
import com.teldaria.bluecrew.ui.base.extensions.getString
import com.teldaria.bluecrew.ui.base.extensions.getText
import com.teldaria.bluecrew.ui.base.extensions.isValidEmail
import com.teldaria.bluecrew.ui.base.extensions.setClickListenerOnAll
import com.teldaria.bluecrew.ui.base.extensions.setErrorState
import com.teldaria.bluecrew.ui.base.extensions.setText
import com.teldaria.bluecrew.ui.base.dialog.SpannableBuilder
import com.bluelinelabs.conductor.ChangeHandlerFrameLayout
import com.teldaria.bluecrew.ui.base.widgets.TextInput
import com.teldaria.bluecrew.ui.base.widgets.listeners.TextWatcherListener
import kotlinx.android.synthetic.main.controller_login.view.*
import kotlinx.android.synthetic.main.dialog_input.view.*

class LoginController :
    BaseController(),
    View.OnClickListener,
    TextWatcherListener,
    LoginContract.LoginView {

    override val layoutRes = R.layout.controller_login
    override val isDrawerLocked = true

    // The Answer argument is ignored. setRoot replaces the whole back stack, so back cannot return
    // to this screen from SignupController.
    override fun proceedToSignUp(create: Answer.UserCreate?) {
        router.setRoot(buildRouterTransaction(SignupController()))
    }

    // Created when the controller is constructed and given this view, so its callbacks can reach
    // the show error functions and proceedToSignUp.
    val presenter = LoginPresenterImpl(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        with(super.onCreateView(inflater, container)) {

            // Paints the gradient on the root view of the activity's container rather than on this
            // layout, so it also shows behind the transparent navigation bar.
            mainActivity?.findViewById<ChangeHandlerFrameLayout>(R.id.container)?.rootView?.setBackgroundResource(R.drawable.bg_login_gradient)
            navigationBarColor = Color.TRANSPARENT

            trackScreen("login", "LoginController")

            // One listener covers all six views, and onClick tells them apart by view id.
            this@LoginController.setClickListenerOnAll(
                tvTOS,
                bForgotPW,
                bManagerAppOption,
                bLogin,
                bSignup,
                bLearnMore
            )
            // This controller is the TextWatcherListener for all four fields, so afterTextChanged
            // has to work out which field changed.
            this@LoginController.addWatchers(inputEmail, inputPassword, inputPhone, inputZipcode)

            // Formats the number while it is typed; validity is checked separately
            inputPhone.addTextWatcher(PhoneNumberFormattingTextWatcher())

            // Only the terms of service part gets the accent color, which marks the tappable link
            // that onClick opens for tvTOS.
            tvTOS.text = SpannableBuilder()
                .appendResource(R.string.agree_to_the)
                .append(" ")
                .appendResource(R.string.terms_of_service, getColorCompat(R.color.accent_500))
            bManagerAppOption.text = SpannableBuilder()
                .appendResource(R.string.manager_app_click)
                .append(" ")
                .appendResource(R.string.btn_here, getColorCompat(R.color.accent_500))


            return this
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        // A referrer code in the link parameters switches straight into signup mode after the
        // presenter parses them.
        handleBranchParams {
            if (it.has("referrerCode")) {
                presenter.parseParams(it)
                toggleSignupMode(true)
            }
        }

        // Fills the fields again from a user already in the session. If that user is flagged as
        // still in signup, the screen jumps straight to SignupController.
        SessionManager.currentUser?.let { user ->
            view.inputEmail.setText(user.email)
            view.inputPhone.setText(user.phone)
            view.inputZipcode.setText(user.address.zipcode)

            if (user.isInSignup)
                proceedToSignUp(null)
        }
    }

    // The first field whose focused text matches s is validated alone, in quiet mode, so an empty
    // field shows no error while typing. If none matches, all four fields are validated quietly.
    override fun afterTextChanged(s: Editable?) {
        view?.apply {
            when {
                inputEmail.matchesFocusedText(s) -> validateEmail(inputEmail, false)
                inputPassword.matchesFocusedText(s) -> validatePassword(inputPassword, false)
                inputPhone.matchesFocusedText(s) -> validatePhone(inputPhone, false)
                inputZipcode.matchesFocusedText(s) -> validateZipcode(inputZipcode, false)
                else -> validateAll(this, false)
            }
        }
    }

    override fun onClick(v: View) {
        view?.run {
            when (v.id) {
                R.id.bLearnMore -> {
                    logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "LOGIN_LEARN_MORE")
                    showOnboard(OnboardType.LOGIN)
                }
                R.id.bForgotPW -> {
                    logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "LOGIN_FORGOT_PW")
                    // Opens a sheet with its own email field. Its text starts from the main email
                    // field, and each edit is copied back there, so the reset uses the main
                    // field's value.
                    showSheet(Alert(titleId = R.string.alert_reset_pw, init = dialog@{
                        (context.layoutInflater.inflate(R.layout.dialog_input, null) as FrameLayout)
                            .apply {
                                this@dialog.setView(this)

                                with(dialogTextInput) {
                                    // The listener is added before setText below, so the prefilled
                                    // text is validated right away and sets the reset button's
                                    // enabled state.
                                    editText?.addTextChangedListener(object : TextWatcherListener {
                                        override fun afterTextChanged(s: Editable?) {
                                            validateEmail(this@with, true)
                                            this@run.inputEmail.setText(this@with.getText())

                                            // The reset button stays disabled while the dialog
                                            // field shows an error.
                                            this@dialog.setPositiveEnabled(!this@with.isErrorEnabled)
                                        }
                                    })
                                    editText.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                                    hint = getString(R.string.hint_email_address)

                                    setText(this@run.inputEmail.getText())

                                    this@dialog.setNegativeAction()
                                    this@dialog.setPositiveAction(R.string.btn_reset) {
                                        logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "LOGIN_RESET_PW")
                                        presenter.resetPassword(readEmail(this@run.inputEmail))
                                    }
                                }
                            }
                    }))
                }
                R.id.bManagerAppOption -> {
                    logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "LOGIN_MGR_APP_OPT")
                    openUrl("https://staffing.example/app.html#!/login")
                }
                R.id.bLogin -> {
                    // The email is read before validation so the demo accounts can be matched. For
                    // example, typing "  DEMO " reads as "demo" and starts the worker demo even
                    // though it is not a valid address.
                    val email = readEmail(inputEmail)
                    validateEmail(inputEmail, true)
                    validatePassword(inputPassword, true)

                    when {
                        email.equals("Demo", true) -> presenter.startDemo(false)
                        email.equals("Demo manager", true) -> presenter.startDemo(true)
                        inputEmail.isErrorEnabled -> {
                            inputEmail.requestFocus()
                            showSheet(Snack(inputEmail.error ?: getString(R.string.invalid_email)))
                        }
                        else -> presenter.attemptLogin(email, readPassword(inputPassword))
                    }
                }
                R.id.bSignup -> {
                    // The first tap only reveals the signup fields. A later tap validates
                    // everything loudly and submits only when the email, phone and zipcode checks
                    // all pass, checked in that order.
                    if (groupSignup.visibility != View.VISIBLE)
                        toggleSignupMode(true)
                    else {
                        validateAll(this, true)

                        when {
                            inputEmail.isErrorEnabled -> {
                                inputEmail.requestFocus()
                                showSheet(Snack(inputEmail.error ?: getString(R.string.invalid_email)))
                            }
                            inputPhone.isErrorEnabled -> {
                                inputPhone.requestFocus()
                                showSheet(Snack(inputPhone.error ?: getString(R.string.invalid_phone)))
                            }
                            inputZipcode.isErrorEnabled -> {
                                inputZipcode.requestFocus()
                                showSheet(Snack(inputZipcode.error ?: getString(R.string.invalid_zipcode)))
                            }
                            else -> presenter.validateUser(
                                readEmail(inputEmail),
                                readPassword(inputPassword),
                                readPhone(inputPhone),
                                readZipcode(inputZipcode)
                            )
                        }
                    }
                }
                R.id.tvTOS -> {
                    logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "LOGIN_TOS")
                    openUrl("https://staffing.example/terms_of_service.pdf")
                }
            }
            // Makes the run block end in Unit, so the when above is used only as a statement.
            Unit
        }
    }

    // Returns true, consuming the press, only when signup mode was showing and has now been
    // closed. In login mode it returns false.
    override fun handleBack(): Boolean {
        return toggleSignupMode(false)
    }

    /////////////////////////////////////////////////////
    // LOGINVIEW
    /////////////////////////////////////////////////////
    override fun showEmailError(@StringRes errorRes: Int) {
        view?.apply {
            with(inputEmail) {
                // Shows the presenter's chosen message on the email field and focuses it so the
                // user can correct it.
                if(this != null) {
                    setErrorState(true, errorRes)
                    requestFocus()
                }
            }
        }
    }

    override fun showPasswordError() {
        view?.apply {
            // The forgot password button appears only after a wrong password. Entering signup mode
            // hides it again.
            bForgotPW.visibility = View.VISIBLE
            inputPassword.setErrorState(true, R.string.snack_login_incorrect_password)
            inputPassword.requestFocus()
        }
    }

    override fun showPhoneError(@StringRes errorRes: Int) {
        view?.apply {
            inputPhone.setErrorState(true, errorRes)
            inputPhone.requestFocus()
        }
    }

    /////////////////////////////////////////////////////
    // PRIVATE
    /////////////////////////////////////////////////////
    private fun toggleSignupMode(toShow: Boolean): Boolean = view?.run {
        // Does nothing and returns false when the requested mode is already showing, and also
        // returns false when there is no view. When it does switch, it revalidates quietly, so
        // errors shown in the other mode clear once those fields are empty.
        if ((groupSignup.visibility == View.VISIBLE) != toShow) {

            groupSignup.visibility = if (toShow) View.VISIBLE else View.GONE
            groupLogin.visibility = if(toShow) View.GONE else View.VISIBLE
            if (toShow) bForgotPW.visibility = View.GONE
            validateAll(this, false)

            // The keyboard doesn't update "Done" to "Next" when toggling, this can be set manually, but this makes it cleaner
            inputPassword.editText.imeOptions = if (toShow) EditorInfo.IME_ACTION_NEXT else EditorInfo.IME_ACTION_DONE

            // The keyboard is hidden and input restarted on the password field so the new IME
            // action takes effect.
            hideKeyboard()
            context.inputMethodManager.restartInput(inputPassword.editText)
            true
        }
        else false
    } ?: false

    // An error shows only when the text is not empty (or alwaysDisplay is set) and the text is
    // neither a valid address nor one of the two demo names.
    private fun validateEmail(inputLayout: TextInput, alwaysDisplay: Boolean) =
        readEmail(inputLayout).let { email ->
            inputLayout.setErrorState(
                (alwaysDisplay || email.isNotEmpty()) && !email.isValidEmail
                        && !email.equals("Demo", true)
                        && !email.equals("Demo manager", true), R.string.invalid_email
            )
        }

    // Only an empty password is flagged, and only when alwaysDisplay is set, so typing never marks
    // it.
    private fun validatePassword(inputLayout: TextInput, alwaysDisplay: Boolean) =
        readPassword(inputLayout).let { password ->
            inputLayout.setErrorState(alwaysDisplay && password.isEmpty(), R.string.invalid_password)
        }

    // Valid means exactly 10 digits after readPhone. For example, "1 (555) 123-4567" becomes
    // "15551234567", then "5551234567", which passes. "555-1234" leaves 7 digits and fails.
    private fun validatePhone(inputLayout: TextInput, alwaysDisplay: Boolean) =
        readPhone(inputLayout).let { phone ->
            inputLayout.setErrorState(
                (alwaysDisplay || phone.isNotEmpty()) && phone.length != 10,
                R.string.invalid_phone
            )
        }

    // Valid means exactly 5 digits. For example, "12345-6789" keeps 9 digits and is flagged.
    private fun validateZipcode(inputLayout: TextInput, alwaysDisplay: Boolean) =
        readZipcode(inputLayout).let { zipcode ->
            inputLayout.setErrorState(
                (alwaysDisplay || zipcode.isNotEmpty()) && zipcode.length != 5,
                R.string.invalid_zipcode
            )
        }

    // Used in quiet mode when switching modes and loudly before a signup submit. All four fields
    // are checked, including any that are currently hidden.
    private fun validateAll(view: View, alwaysDisplay: Boolean): Unit = view.run {
        validateEmail(inputEmail, alwaysDisplay)
        validatePassword(inputPassword, alwaysDisplay)
        validatePhone(inputPhone, alwaysDisplay)
        validateZipcode(inputZipcode, alwaysDisplay)
    }

    // The result is trimmed and lowercased, so the demo comparisons and the presenter always get a
    // normalized address.
    private fun readEmail(inputLayout: TextInput) =
        inputLayout.getText().trim().toLowerCase()

    private fun readPassword(inputLayout: TextInput) =
        inputLayout.getText().trim()

    // trimStart removes every leading 1, not just a single country code. For example,
    // "115551234567" also becomes "5551234567".
    private fun readPhone(inputLayout: TextInput) =
        inputLayout.getText().filter { it.isDigit() }.trimStart('1')

    private fun readZipcode(inputLayout: TextInput) =
        inputLayout.getText().filter { it.isDigit() }

    companion object
}
