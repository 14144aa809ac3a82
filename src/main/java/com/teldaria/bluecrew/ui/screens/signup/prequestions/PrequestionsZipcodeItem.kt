/*
 * Drives the signup screen where a user types a five-digit zipcode into five one-character boxes.
 * bindView fills the progress bar, title and prompt, and pre-fills the boxes from the session
 * user's stored address if there is one. A text watcher on each box moves focus forward or back
 * and calls saveZipCode. That call rebuilds the shared zipCode buffer from all five boxes, reports
 * it to the AnswerListener as a copy of userCreate, and switches the Continue background between
 * enabled and disabled. Continue and Back clicks go to the caller's listener, tagged with this
 * question's id.
 */
package com.teldaria.bluecrew.ui.screens.signup.prequestions

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.putPrefs
import com.teldaria.bluecrew.domain.models.bodies.Answer
import com.teldaria.bluecrew.domain.SessionManager
import com.teldaria.bluecrew.ui.base.extensions.getTintedDrawable
import com.teldaria.bluecrew.ui.base.extensions.getText
import com.teldaria.bluecrew.ui.base.extensions.setTaggedClickListener
import com.teldaria.bluecrew.ui.base.extensions.setText
import kotlinx.android.synthetic.main.item_signup_zipcode.view.*

data class PrequestionsZipcodeItem(
    override val questionId: Int,
    val screenTitle: String,
    val screenPrompt: String,
    val userCreate: Answer.UserCreate?,
    val currentQuestionProgress: Int,
    val totalQuestionProgress: Int,
    val isBackEnabled: Boolean) : SignupItem {

    // Layout that the kotlinx synthetic view references below (inputZip1 to inputZip5, bContinue,
    // bBack, tvError and so on) resolve against.
    override val layoutRes = R.layout.item_signup_zipcode

    // Shared between the pre-fill code and saveZipCode; each save clears it and rebuilds it, so it
    // only ever holds what the boxes showed at the last save.
    val zipCode: StringBuilder = StringBuilder()
    // Assigned only inside bindView, so reading it before the first bind throws
    // UninitializedPropertyAccessException.
    lateinit var tvErrorText: TextView

    override fun bindView(
        view: View,
        onClickListener: View.OnClickListener?,
        answerListener: AnswerListener,
        getAnswer: (questionId: Int) -> Answer?
    ): Unit = view.run {
        // Written on every bind, before any view setup.
        prefs.putPrefs("SAVED_PHOTO_SETUP" to "NON")
        progressBar.currentProgress = currentQuestionProgress
        progressBar.totalProgress = totalQuestionProgress

        // Hides the soft keyboard for this view's window, then moves focus to the container so no
        // digit box stays focused.
        fun hideKeyboard() {
            val inputMethodManager =
                context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
            clZipcode.requestFocus()
        }

        // Boxes "1", "2" and three empty ones give "12", length 2, so the answer is still sent but
        // Continue gets the disabled drawable.
        fun saveZipCode() {
            zipCode.clear()
            zipCode
                .append(inputZip1.getText())
                .append(inputZip2.getText())
                .append(inputZip3.getText())
                .append(inputZip4.getText())
                .append(inputZip5.getText())

            // If userCreate is null, the Answer carries a null userCreate and the typed zipcode is
            // not part of it.
            answerListener.onAnswer(
                questionId,
                Answer(
                    userCreate = userCreate?.copy(zipcode = zipCode.toString())
                )
            )

            // Hide Keyboard once the Zipcode is entered, & Enable Continue button
            if (zipCode.length == 5) {
                // Only an exact length of 5 enables Continue and hides the keyboard; a sixth
                // character is not possible because every box adds at most what it holds.
                bContinue.background =
                    getTintedDrawable(R.drawable.btn_continue_enabled)
                hideKeyboard()
            } else {
                bContinue.background =
                    getTintedDrawable(R.drawable.btn_continue_disabled)
            }
        }

        if (SessionManager.currentUser != null) {
            val user = SessionManager.currentUser
            if (!user?.address?.zipcode.isNullOrEmpty()) {
                // Reads characters 0 through 4, so a non-empty stored zipcode needs at least five
                // characters here. The watchers are not attached yet, so these setText calls do
                // not run saveZipCode, which is why the buffer is filled by hand below.
                inputZip1.setText(user?.address!!.zipcode!![0].toString())
                inputZip2.setText(user.address!!.zipcode!![1].toString())
                inputZip3.setText(user.address!!.zipcode!![2].toString())
                inputZip4.setText(user.address!!.zipcode!![3].toString())
                inputZip5.setText(user.address!!.zipcode!![4].toString())

                zipCode.clear()
                zipCode
                    .append(user.address!!.zipcode!![0].toString())
                    .append(user.address!!.zipcode!![1].toString())
                    .append(user.address!!.zipcode!![2].toString())
                    .append(user.address!!.zipcode!![3].toString())
                    .append(user.address!!.zipcode!![4].toString())
            }

            // A null zipcode becomes the four-character text "null", so this branch runs only for
            // a real five-character zipcode, which then enables Continue without any box being
            // edited.
            if (user?.address?.zipcode.toString().length == 5) {
                zipCode.clear()
                zipCode
                    .append(user?.address?.zipcode)
                bContinue.background =
                    getTintedDrawable(R.drawable.btn_continue_enabled)
            }

        }

        // When the container itself gains focus, as hideKeyboard requests, the keyboard is hidden
        // again.
        clZipcode.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                hideKeyboard()
            }
        }

        tvTitle.text = screenTitle
        tvPrompt.text = screenPrompt
        // Keeps a handle to the error label so code outside bindView can reach it after binding.
        tvErrorText = tvError

        // Disable back button if specified by screen
        if (!isBackEnabled) {
            // INVISIBLE rather than GONE, so the button keeps its place in the layout.
            bBack.visibility = View.INVISIBLE
        }

        // Auto-focus & navigation logic
        inputZip1.addTextWatcher(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Typing one character in the first box hands focus to the second; the first box
                // has no backward move because nothing comes before it.
                if (s.toString().length == 1) {
                    inputZip2.requestFocus(View.FOCUS_DOWN)
                }
                saveZipCode()
            }

            override fun afterTextChanged(s: Editable?) {}

        })
        inputZip2.addTextWatcher(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clearing a box moves focus back to the previous box and puts the caret after its
                // digit, so the next backspace deletes it.
                if (s.toString().isEmpty()) {
                    inputZip1.requestFocus(View.FOCUS_DOWN)
                    inputZip1.editText.setSelection(inputZip1.getText().length)
                }
                if (s.toString().length == 1) {
                    inputZip3.requestFocus(View.FOCUS_DOWN)
                }
                saveZipCode()
            }

            override fun afterTextChanged(s: Editable?) {}

        })
        inputZip3.addTextWatcher(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isEmpty()) {
                    inputZip2.requestFocus(View.FOCUS_DOWN)
                    inputZip2.editText.setSelection(inputZip2.getText().length)
                }
                if (s.toString().length == 1) {
                    inputZip4.requestFocus(View.FOCUS_DOWN)
                }
                saveZipCode()
            }

            override fun afterTextChanged(s: Editable?) {}

        })
        inputZip4.addTextWatcher(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isEmpty()) {
                    inputZip3.requestFocus(View.FOCUS_DOWN)
                    inputZip3.editText.setSelection(inputZip3.getText().length)
                }
                if (s.toString().length == 1) {
                    inputZip5.requestFocus(View.FOCUS_DOWN)
                }
                saveZipCode()
            }

            override fun afterTextChanged(s: Editable?) {}

        })
        inputZip5.addTextWatcher(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Unlike boxes 1 to 4, this watcher saves only when the box becomes empty or holds
            // exactly one character, and it has no forward move because it is the last box.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isEmpty()) {
                    inputZip4.requestFocus(View.FOCUS_DOWN)
                    inputZip4.editText.setSelection(inputZip4.getText().length)
                    saveZipCode()
                }
                // Every box triggers a save, so edits in any box update the answer and the
                // Continue state.
                if (s.toString().length == 1) {
                    saveZipCode()
                }
            }

            override fun afterTextChanged(s: Editable?) {}

        })

        // Both buttons share the caller's onClickListener, and the tag carries questionId with a
        // per-button number so that listener can tell which item and which button was clicked.
        bContinue.setTaggedClickListener(
            SignupRvIdentifier(questionId, 444),
            onClickListener
        )
        bBack.setTaggedClickListener(
            SignupRvIdentifier(questionId, 445),
            onClickListener
        )

        // Logged on every bind, so rebinding the same item logs the landing event again.
        logEvent(FirebaseEvent.SIGNUP_ZIP_LANDPAGE)
    }
}
