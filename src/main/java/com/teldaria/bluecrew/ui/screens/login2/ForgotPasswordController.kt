/*
 * Runs the forgot-password screen. It binds the email field and buttons, checks the address
 * locally, and passes a lowercased copy to ResetPasswordPresenter. The presenter answers through
 * setErrorColor and then showResetSuccess. The single TextView tvError carries both validation
 * errors and the success message, so the click handler, the text watcher, validateForm and
 * showResetSuccess all rewrite its text and color. resetEmail is set only by a passing
 * validateForm, which runs before any reset request is sent.
 */
package com.teldaria.bluecrew.ui.screens.login2

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.domain.chat.getColor
import com.teldaria.bluecrew.domain.chat.getDrawable
import com.teldaria.bluecrew.domain.chat.getString
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.ui.base.BaseController
import com.teldaria.bluecrew.ui.base.extensions.getString
import com.teldaria.bluecrew.ui.base.extensions.getText
import com.bluelinelabs.conductor.ChangeHandlerFrameLayout
import com.teldaria.bluecrew.ui.base.widgets.TextInput
import com.teldaria.bluecrew.ui.base.widgets.ValidationEntry
import com.teldaria.bluecrew.ui.base.widgets.ValidationErrorPresenter

class ForgotPasswordController : BaseController(), ResetPasswordContract.ResetPasswordView {
    override val layoutRes: Int = R.layout.controller_forgot_pw
    /**
     * The presenter is built with this controller so it can call back into setErrorColor and
     * showResetSuccess.
     */
    val presenter = ResetPasswordPresenter(this)
    lateinit var etInputEmail: TextInput
    lateinit var btnResetPw: Button
    lateinit var resetEmail: String
    lateinit var layoutForgotPW: ConstraintLayout
    lateinit var btnBackToLogin: Button
    lateinit var tvErrorText: TextView
    /**
     * Holds a color resource id, not a resolved color. It starts as error red, the presenter
     * switches it to green before a success message, and showResetSuccess resolves it.
     */
    private var errorColor = R.color.error_red
    lateinit var validationErrorHandler: ValidationErrorPresenter
    private val validationInputs = mutableListOf<ValidationEntry>()

    override fun setErrorColor(color: Int) {
        errorColor = color
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = super.onCreateView(inflater, container)
        // Paints the root view behind the activity's container grey; the call does nothing if the
        // activity or container is absent.
        mainActivity?.findViewById<ChangeHandlerFrameLayout>(ViewIds.container)?.rootView?.setBackgroundResource(R.color.grey_200)
        tvErrorText = view.findViewById(ViewIds.tvError)
        etInputEmail = view.findViewById(ViewIds.inputEmail)
        btnResetPw = view.findViewById(ViewIds.bResetPassword)
        layoutForgotPW = view.findViewById(ViewIds.clForgotPW)
        btnBackToLogin = view.findViewById(ViewIds.bBackToLoginFromPW)

        // Starts with an empty error list; validateForm fills it with setErrors before it calls
        // showErrors.
        validationErrorHandler = ValidationErrorPresenter(view.findViewById(ViewIds.tvError), mutableListOf())

        layoutForgotPW.setOnClickListener {
            layoutForgotPW.requestFocus()
        }

        btnResetPw.setOnClickListener {
            if (validateForm()) {
                // The address is lowercased only for the request, so resetEmail keeps the text as
                // typed for the success message.
                presenter.requestReset(view.findViewById<TextInput>(ViewIds.inputEmail).getText().toLowerCase())
            } else {
                // This generic message replaces whatever text validateForm has just written into
                // the same TextView.
                view.findViewById<TextView>(ViewIds.tvError).text = view.getString(R.string.forgot_pw_error)
            }
            logEvent(FirebaseEvent.AUTH_FORGOTPASSWORD_CLICKRESETPASSWORD)
        }

        view.findViewById<TextInput>(ViewIds.inputEmail).addTextWatcher(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val input = view.findViewById<TextInput>(ViewIds.inputEmail)
                if (input.childCount != 0) {
                    btnResetPw.background = getDrawable(R.drawable.btn_continue_enabled)
                }
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Once any text is typed, the old error or success message is cleared and the
                // color reset to red, so the next message starts red.
                if (view.findViewById<TextInput>(ViewIds.inputEmail).getText().isNotEmpty()) {
                    tvErrorText.text = ""
                    tvErrorText.setTextColor(getColor(R.color.error_red))
                    view.findViewById<TextInput>(ViewIds.inputEmail).setError(null)
                }
            }
        })

        view.findViewById<ImageButton>(ViewIds.bBack).setOnClickListener {
            logEvent(FirebaseEvent.AUTH_FORGOTPASSWORD_CLICKBACK)
            navigateBack()
        }

        btnBackToLogin.setOnClickListener {
            logEvent(FirebaseEvent.AUTH_FORGOTPASSWORD_CLICKBACKTOLOGIN)
            navigateBack()
        }
        logEvent(FirebaseEvent.AUTH_FORGOTPASSWORD_LANDPAGE)
        return view
    }

    /**
     * Returns true only when the email is non-empty and no validation error is displayed by
     * showErrors. Along the way it updates the error text, the field's error mark and the button
     * background. Example: an empty field fails at markEmptyFields with the empty-fields message,
     * and the loop never runs.
     */
    private fun validateForm(): Boolean {
        validationInputs.clear()
        validationInputs.add(ValidationEntry(etInputEmail, TextInput.InputType.EMAIL, etInputEmail.getText()))
        if (validationErrorHandler.markEmptyFields(validationInputs)) {
            tvErrorText.setTextColor(getColor(R.color.error_red))
            tvErrorText.text = getString(R.string.error_setup_empty_fields)
            return false
        }
        for (entry in validationInputs) {
            if (entry.view is TextInput) {
                val input = (entry.view as TextInput)
                val results = input.validate(entry.inputType, entry.text)
                if (results.isNotEmpty()) {
                    validationErrorHandler.setErrors(results.toMutableList())
                    tvErrorText.setTextColor(getColor(R.color.error_red))
                    // If showErrors displays something, the field gets a one-space error as a
                    // marker and the button looks disabled. Otherwise the entry counts as passing
                    // and the loop goes on.
                    if (validationErrorHandler.showErrors()) {
                        input.setError(" ")
                        btnResetPw.background = getDrawable(R.drawable.btn_continue_disabled)
                        return false
                    } else {
                        btnResetPw.background = getDrawable(R.drawable.btn_continue_enabled)
                    }
                    input.setError(null)
                }
            }
        }
        resetEmail = etInputEmail.getText()
        return true
    }

    /**
     * Uses the color the presenter set just before this call, and formats the message with the
     * address saved by validateForm.
     */
    override fun showResetSuccess() {
        btnResetPw.background = getDrawable(R.drawable.btn_continue_disabled)
        etInputEmail.setError(null)
        tvErrorText.text = getString(R.string.forgot_pw_success, resetEmail)
        tvErrorText.setTextColor(getColor(errorColor))
    }
}
