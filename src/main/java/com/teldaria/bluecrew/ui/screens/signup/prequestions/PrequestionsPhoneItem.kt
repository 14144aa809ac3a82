package com.teldaria.bluecrew.ui.screens.signup.prequestions

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout

import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.domain.chat.getDrawable
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.chat.putPrefs
import com.teldaria.bluecrew.domain.models.bodies.Answer
import com.teldaria.bluecrew.domain.SessionManager.currentUser
import com.teldaria.bluecrew.ui.base.extensions.getTintedDrawable
import com.teldaria.bluecrew.ui.base.extensions.setTaggedClickListener
import com.teldaria.bluecrew.ui.base.extensions.setText
import com.teldaria.bluecrew.ui.base.widgets.StepProgressBar
import com.teldaria.bluecrew.ui.base.widgets.TextInput

/**
 * A question asking the user to enter their phone number in the Signup Flow.
 *
 * @property questionId The id of the screen question that their response should be associated with.
 * @property screenTitle The title to display at the top of the screen
 * @property screenPrompt The prompt to display to the user about what they should enter
 * @property userCreate The existing user information that the entered phone number is added to.
 * @property currentQuestionProgress The progress through the list of signup questions
 * @property totalQuestionProgress The total number of questions from which progress is determined
 * @property isBackEnabled True if the back button should be enabled, false to keep it invisible
 *
 * @property tvErrorText The view used to display an error to the user.
 * @property bNext The view acting as the 'next' button.
 * @property phone The complete phone number entered, or empty while it is incomplete.
 */
data class PrequestionsPhoneItem(
        override val questionId: Int,
        private val screenTitle: String,
        private val screenPrompt: String,
        val userCreate: Answer.UserCreate?,
        private val currentQuestionProgress: Int,
        private val totalQuestionProgress: Int,
        private val isBackEnabled: Boolean
) : SignupItem {

    override val layoutRes = R.layout.item_signup_phone

    lateinit var tvErrorText: TextView
    lateinit var bNext: Button
    lateinit var tvPhoneExists: TextView
    lateinit var bLogin: Button

    /**
     * Holds exactly 10 digits with separators removed, or "" while the input is not a complete
     * number.
     */
    var phone = ""

    override fun bindView(
            view: View,
            listener: View.OnClickListener?,
            answerListener: AnswerListener,
            getAnswer: (questionId: Int) -> Answer?
    ) {
        // This preference is reset to "NON" every time the screen is bound.
        prefs.putPrefs("SAVED_PHOTO_SETUP" to "NON")

        val inputMethodManager = view.context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Setup the header texts
        view.findViewById<TextView>(ViewIds.tvTitle).text = screenTitle
        view.findViewById<TextView>(ViewIds.tvPrompt).text = screenPrompt

        // Initialize global views
        tvErrorText = view.findViewById(ViewIds.tvError)
        tvPhoneExists = view.findViewById(ViewIds.tvAccountExists)
        bLogin = view.findViewById(ViewIds.bToLogin)
        bNext = view.findViewById(ViewIds.bContinue)

        // Setup the progress indicator
        view.findViewById<StepProgressBar>(ViewIds.progressBar).apply {
            currentProgress = this@PrequestionsPhoneItem.currentQuestionProgress
            totalProgress = this@PrequestionsPhoneItem.totalQuestionProgress
        }

        // Configure the Back button
        if (!isBackEnabled) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            view.findViewById<ImageButton>(ViewIds.bBack).visibility = View.INVISIBLE
        }

        val hideKeyboard = HideKeyboardAction(view)
        val submit = SubmitAnswerAction(
                this,
                answerListener,
                listener
        )
        // Prefill the phone number of the current user
        if (currentUser != null) {
            val user = currentUser
            // A stored 10-digit number is used as is. An 11-digit number starting with '1' has
            // that digit dropped, so "12345678901" becomes "2345678901".
            if (user?.phone?.length == 10) {

                // The length check above means phone is non-null here, so toString() never yields
                // "null".
                phone = currentUser?.phone.toString()
                view.findViewById<TextInput>(ViewIds.inputPhone).setText(phone)
                // The prefill happens before the text watcher is added further down, so it is not
                // auto-submitted. The continue button is enabled here by hand instead.
                view.findViewById<AppCompatButton>(ViewIds.bContinue).background =
                        view.getTintedDrawable(R.drawable.btn_continue_enabled)
            } else if (user != null && user.phone?.length == 11 &&
                    user.phone!![0] == '1') {

                phone = currentUser?.phone.toString().substring(1)
                view.findViewById<TextInput>(ViewIds.inputPhone).setText(phone)
                view.findViewById<AppCompatButton>(ViewIds.bContinue).background =
                        view.getTintedDrawable(R.drawable.btn_continue_enabled)
            }
        }

        // Handlers for user input
        with (view) {
            // Whenever the container gains focus, the keyboard is hidden. HideKeyboardAction moves
            // focus here to pull it off the text field.
            findViewById<ConstraintLayout>(ViewIds.clPhone).onFocusChangeListener =
                    PhoneFocusListener(hideKeyboard)

            findViewById<TextInput>(ViewIds.inputPhone).addTextWatcher(
                    PhoneTextWatcher(
                            view,
                            inputMethodManager,
                            submit,
                            this@PrequestionsPhoneItem,
                            answerListener,
                            listener
                    )
            )

            findViewById<TextInput>(ViewIds.inputPhone).editText.filters

        // Login and continue clicks both go to the same listener, tagged with this question's id.
        findViewById<Button>(ViewIds.bToLogin).setTaggedClickListener(SignupRvIdentifier(
                this@PrequestionsPhoneItem.questionId, 222), listener)

        // Handle click on the next button
        findViewById<AppCompatButton>(ViewIds.bContinue).setTaggedClickListener(SignupRvIdentifier(
                this@PrequestionsPhoneItem.questionId, 222), listener)
        }

        logEvent(FirebaseEvent.SIGNUP_PHONE_LANDPAGE)
    }

    /**
     * Used with matches(), so the whole string must be digits, with at least one.
     */
    val digitsPattern = Regex("([0-9])+")
    /**
     * Only these characters are stripped. '.' and letters are kept, so "123.456.7890" never counts
     * as complete.
     */
    val separatorPattern = Regex("[- )(#,;+*/]")

    /**
     * Hide the hint that an account with this phone number already exists, and the login button.
     */
    fun hidePhoneExists() {
        // INVISIBLE keeps the layout space, so the surrounding views don't shift when the hint
        // toggles.
        this.tvPhoneExists.visibility = View.INVISIBLE
        this.bLogin.visibility = View.INVISIBLE
    }

    /**
     * Show the hint that an account with this phone number already exists and the login button,
     * and show the 'next' button as disabled.
     */
    fun showPhoneExists() {
        this.tvPhoneExists.visibility = View.VISIBLE
        this.bLogin.visibility = View.VISIBLE
        // Only the background changes. The click listener on the button stays attached.
        this.bNext.background = getDrawable(R.drawable.btn_continue_disabled)
    }

    /**
     * [TextWatcher] implementation which enables the 'next' button after a valid mobile is entered.
     *
     * This action hides the keyboard once a valid mobile number is entered and submits the answer.
     */
    private class PhoneTextWatcher(
            private val view: View,
            private val inputMethodManager: InputMethodManager,
            private val submitAction: SubmitAnswerAction,
            private val item: PrequestionsPhoneItem,
            private val listener: AnswerListener,
            private val choiceClickListener: View.OnClickListener?
    ) : TextWatcher {

        /**
         * The count of needed/allowed numeric characters
         */
        private val numDigitsNeeded = 10

        /**
         * Validation runs in onTextChanged; the other callbacks do nothing.
         */
        override fun afterTextChanged(text: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(
                sequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
        ) {
            val current = sequence.toString()
            // For example, "(123) 456-7890" becomes "1234567890". '+' is stripped too, so "+1 123
            // 456 7890" leaves 11 digits and is rejected.
            val digitsOnly = item.separatorPattern.replace(current, "")

            // Fewer than 10 characters clears phone, so a later submit cannot send a stale number.
            if (digitsOnly.length < numDigitsNeeded) {
                item.phone = ""
                view.findViewById<AppCompatButton>(ViewIds.bContinue).background =
                        view.getTintedDrawable(R.drawable.btn_continue_disabled)
            }

            if (digitsOnly.length > numDigitsNeeded) {
                // Too many digits: clear the phone number
                item.phone = ""
                view.findViewById<AppCompatButton>(ViewIds.bContinue).background =
                        view.getTintedDrawable(R.drawable.btn_continue_disabled)
            }

            // A complete number of digits: submit it
            if (item.digitsPattern.matches(digitsOnly) && digitsOnly.length == numDigitsNeeded) {
                // Reached only when exactly 10 characters remain and all are digits. Every edit
                // that reaches this state submits again.
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)

                item.phone = digitsOnly
                // The answer is sent as soon as the number is complete, not when next is clicked.
                submitAction()

                view.findViewById<AppCompatButton>(ViewIds.bContinue).background =
                        view.getTintedDrawable(R.drawable.btn_continue_enabled)
            }
        }

    }

    /**
     * [View.OnFocusChangeListener] implementation which simply hides the keyboard.
     */
    private class PhoneFocusListener(
            private val hideKeyboardAction: HideKeyboardAction
    ) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            // Only gaining focus hides the keyboard; losing focus does nothing.
            if (hasFocus) hideKeyboardAction()
        }
    }

    /**
     * [SubmitAnswerAction] implementation which simply submits the question's answer to Listener.
     */
    private class SubmitAnswerAction(
            private val item: PrequestionsPhoneItem,
            private val answerListener: AnswerListener,
            private val listener: View.OnClickListener?
    ) {
        /**
         * Lets the action be called like a function, as submitAction().
         */
        operator fun invoke() = submit()

        /**
         * Submit the answer with the entered phone number to the answer listener.
         */
        fun submit() {

            // If userCreate is null, the answer carries a null userCreate and the phone number is
            // not sent.
            val userCreate = item.userCreate?.copy(
                    phone = item.phone
            )

            // Pass on the result to the listener
            answerListener.onAnswer(item.questionId, Answer(userCreate = userCreate))
        }

    }

    /**
     * Action to hide the keyboard when the user has finished entering a phone number.
     */
    private class HideKeyboardAction(
            private val view: View
    ) {
        operator fun invoke() = hideKeyboard()

        /**
         * Hide the keyboard and remove focus from the phone field
         */
        fun hideKeyboard() {
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE)
                    .let { it as InputMethodManager }
                    .hideSoftInputFromWindow(view.windowToken, 0)

            with(view) {
                // Moves focus from the input to the container, which also triggers
                // PhoneFocusListener.
                findViewById<ConstraintLayout>(ViewIds.clPhone).requestFocus()
            }
        }
    }
}
