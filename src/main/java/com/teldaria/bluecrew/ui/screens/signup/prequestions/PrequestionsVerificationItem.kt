/*
 * Binds a four-box verification-code step of signup: bindView fills the title, prompt and step
 * progress, stores the countdown, error and input views in lateinit fields, and wires the boxes
 * together. Each box's text watcher moves focus forward when a digit is typed, or back when the
 * box is emptied. Each watcher also calls updateButton, which joins the four boxes into code and
 * swaps the continue button's background. Clicks on resend, continue and back are tagged and
 * passed to the caller's listener. clearInputs and startCountdown read the lateinit fields, so
 * they must run only after bindView.
 */
package com.teldaria.bluecrew.ui.screens.signup.prequestions

import android.content.Context
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout

import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.domain.SessionManager
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.putPrefs
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.models.bodies.Answer
import com.teldaria.bluecrew.ui.base.extensions.getText
import com.teldaria.bluecrew.ui.base.extensions.getTintedDrawable
import com.teldaria.bluecrew.ui.base.extensions.setTaggedClickListener
import com.teldaria.bluecrew.ui.base.extensions.setText
import com.teldaria.bluecrew.ui.base.widgets.StepProgressBar
import com.teldaria.bluecrew.ui.base.widgets.TextInput

/**
 * One signup step showing a four-digit code entry; isBackEnabled false hides the back button, and
 * the two progress values feed the step progress bar.
 */
data class PrequestionsVerificationItem (override val questionId: Int,
                        private val screenTitle: String,
                        private val screenPrompt: String,
                        private val currentQuestionProgress: Int,
                        private val totalQuestionProgress: Int,
                        private val isBackEnabled: Boolean): SignupItem {
        override val layoutRes: Int = R.layout.item_signup_verfication
        /**
         * Holds the latest join of the four boxes, written by updateButton; it stays empty until
         * bindView runs.
         */
        var code: String = ""

    /**
     * Bound in bindView to the resend-code view, which startCountdown uses both to show the
     * countdown and to be re-enabled when it ends.
     */
    lateinit var tvCountdown: TextView
    lateinit var tvErrorText: TextView

    /**
     * The four boxes in entry order; updateButton reads them in this order to build code.
     */
    lateinit var iv1: TextInput
    lateinit var iv2: TextInput
    lateinit var iv3: TextInput
    lateinit var iv4: TextInput

    /**
     * Empties all four boxes; calling it before bindView throws, because the lateinit fields are
     * not yet set.
     */
    fun clearInputs() {
        iv1.setText("")
        iv2.setText("")
        iv3.setText("")
        iv4.setText("")
    }

    /**
     * Runs a 15000 ms countdown ticking every 1000 ms; the timer is not kept in a field, so
     * nothing here can cancel it once started.
     */
    fun startCountdown() {
        val timer = object : CountDownTimer(15000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds by integer division, e.g. 14999 ms left shows "Retry in 14".
                tvCountdown.text = "Retry in ${millisUntilFinished / 1000}"
            }

            // On finish the error text is cleared and the resend view is enabled again with its
            // resend prompt.
            override fun onFinish() {
                tvErrorText.text = null
                tvCountdown.isEnabled = true
                tvCountdown.text = "Tap to resend code."
            }
        }

        timer.start()
    }

    /**
     * Called for each bind of the step's view; everything below is wired afresh from view lookups,
     * so state lives in the views and in code.
     */
    override fun bindView(view: View, listener: View.OnClickListener?, answerListener: AnswerListener, getAnswer: (questionId: Int) -> Answer?) {
            // Written on every bind, before any view is touched.
            prefs.putPrefs(
                "SAVED_PHOTO_SETUP" to "NON")

            view.findViewById<TextView>(ViewIds.tvTitle).apply { text = screenTitle }
            view.findViewById<TextView>(ViewIds.tvPrompt).apply { text = screenPrompt }
        // These assignments are what make clearInputs and startCountdown usable.
        tvCountdown = view.findViewById<TextView>(ViewIds.tvResendCode)
        tvErrorText = view.findViewById<TextView>(ViewIds.tvError)
        iv1 = view.findViewById(ViewIds.inputVerification1)
        iv2 = view.findViewById(ViewIds.inputVerification2)
        iv3 = view.findViewById(ViewIds.inputVerification3)
        iv4 = view.findViewById(ViewIds.inputVerification4)
            // Read once per bind; a later change to the session user is not reflected until the
            // next bind.
            val currentUser = SessionManager.currentUser
            view.findViewById<StepProgressBar>(ViewIds.progressBar).currentProgress = currentQuestionProgress
            view.findViewById<StepProgressBar>(ViewIds.progressBar).totalProgress = totalQuestionProgress

        // Only hides the back button; when back is enabled, its visibility is left as the layout
        // sets it.
        if (!isBackEnabled) {
            view.findViewById<ImageButton>(ViewIds.bBack).visibility = View.INVISIBLE
        }

        // The length check keeps the substrings in range; e.g. "0123456789" becomes "(012)
        // 345-6789". Any other phone keeps screenPrompt.
        if (currentUser != null && currentUser.phone != null && currentUser.phone!!.length == 10) {
            val phoneNumber = currentUser.phone
            view.findViewById<TextView>(ViewIds.tvPrompt).apply {
                text = "We sent a 4 digit code to ("+
                        phoneNumber!!.substring(0,3) +  ") " +
                        phoneNumber.substring(3,6) + "-" +
                        phoneNumber.substring(phoneNumber.length -4) + ". Enter it below."
                }
            }



        // Hides the soft keyboard using the root view's window token, then gives focus to the
        // container so no box keeps the cursor.
        val hideKeyboard = {
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
            view.findViewById<ConstraintLayout>(ViewIds.clVerification).requestFocus()

        }


        // Joins the boxes, e.g. "1"+"2"+""+"4" gives "124", length 3, so the button shows
        // disabled; only a total length of 4 shows it enabled and hides the keyboard.
        val updateButton = {
            val c1 = view.findViewById<TextInput>(ViewIds.inputVerification1).getText()
            val c2 = view.findViewById<TextInput>(ViewIds.inputVerification2).getText()
            val c3 = view.findViewById<TextInput>(ViewIds.inputVerification3).getText()
            val c4 = view.findViewById<TextInput>(ViewIds.inputVerification4).getText()
            val fullCode = c1 + c2 + c3 + c4
            code = fullCode
            if (code.length == 4) {
                view.findViewById<AppCompatButton>(ViewIds.bContinue).background = view.getTintedDrawable(R.drawable.btn_continue_enabled)
                hideKeyboard()
            } else {
                view.findViewById<AppCompatButton>(ViewIds.bContinue).background = view.getTintedDrawable(R.drawable.btn_continue_disabled)
            }
        }

        // Any time the container gains focus, such as from hideKeyboard, the keyboard is hidden as
        // well.
        view.findViewById<ConstraintLayout>(ViewIds.clVerification).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                hideKeyboard()
            }
        }

        view.findViewById<TextInput>(ViewIds.inputVerification1).addTextWatcher(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Focus moves on only when the box holds exactly one character; the first box has
                // no earlier box to go back to.
                if (s.toString().length == 1) {
                    view.findViewById<TextInput>(ViewIds.inputVerification2).requestFocus(View.FOCUS_DOWN)
                }
                updateButton()
            }
        })

        view.findViewById<TextInput>(ViewIds.inputVerification2).addTextWatcher(object:
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // When this box is emptied, focus goes back one box with the cursor placed after
                // that box's existing text.
                if (s.toString().isEmpty()) {
                    view.findViewById<TextInput>(ViewIds.inputVerification1).requestFocus(View.FOCUS_DOWN)
                    view.findViewById<TextInput>(ViewIds.inputVerification1).editText.setSelection(view.findViewById<TextInput>(ViewIds.inputVerification1).getText().length)
                }
                // One character moves focus to the next box; updateButton then runs whichever
                // branch was taken.
                if (s.toString().length == 1) {
                    view.findViewById<TextInput>(ViewIds.inputVerification3).requestFocus(View.FOCUS_DOWN)
                }
                updateButton()
            }
        })

        view.findViewById<TextInput>(ViewIds.inputVerification3).addTextWatcher(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The same back-and-forward rule as the second box, shifted one box along.
                if (s.toString().isEmpty()) {
                    view.findViewById<TextInput>(ViewIds.inputVerification2).requestFocus(View.FOCUS_DOWN)
                    view.findViewById<TextInput>(ViewIds.inputVerification2).editText.setSelection(view.findViewById<TextInput>(ViewIds.inputVerification2).getText().length)
                }
                if (s.toString().length == 1) {
                    view.findViewById<TextInput>(ViewIds.inputVerification4).requestFocus(View.FOCUS_DOWN)
                }
                updateButton()
            }
        })

        // The last box has no next box, so a typed digit sets the button background directly
        // instead of moving focus.
        view.findViewById<TextInput>(ViewIds.inputVerification4).addTextWatcher(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Every watcher calls updateButton, so the code and button state are refreshed on each
            // change. Here too the background set first is then
            // replaced by updateButton's result, which is disabled if an earlier box is empty.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isEmpty()) {
                    view.findViewById<TextInput>(ViewIds.inputVerification3).requestFocus(View.FOCUS_DOWN)
                    view.findViewById<TextInput>(ViewIds.inputVerification3).editText.setSelection(view.findViewById<TextInput>(ViewIds.inputVerification3).getText().length)
                }
                if (s.toString().length == 1) {
                    view.findViewById<AppCompatButton>(ViewIds.bContinue).background = view.getTintedDrawable(R.drawable.btn_continue_enabled)
                }
                updateButton()
            }
        })

        updateButton() // apply the initial button state

        // All three controls share one listener and are told apart by the tag built from
        // questionId and a second number.
        view.findViewById<TextView>(ViewIds.tvResendCode).setTaggedClickListener(SignupRvIdentifier(questionId,
            335), listener)

        view.findViewById<AppCompatButton>(ViewIds.bContinue).setTaggedClickListener(SignupRvIdentifier(questionId,
            333), listener)

        view.findViewById<ImageButton>(ViewIds.bBack).setTaggedClickListener(SignupRvIdentifier(questionId, 334), listener)

        // Logged on every bind, so rebinding the same item logs the landing event again.
        logEvent(FirebaseEvent.SIGNUP_VERIFICATION_LANDPAGE)
    }

}
