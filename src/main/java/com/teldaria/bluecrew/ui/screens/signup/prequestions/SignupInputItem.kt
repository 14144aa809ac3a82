/*
 * Binds one free-text signup question to its item view by filling the title, prompt, progress bar
 * and any earlier input, and by picking a keyboard type from the question's input type. A text
 * watcher keeps typedText and the continue button background in step with the length limits set by
 * minChars and maxChars. The back, continue and skip buttons all hand their clicks to the shared
 * listener, tagged with this question's id.
 */
package com.teldaria.bluecrew.ui.screens.signup.prequestions

import android.app.Activity
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.QuestionInputType
import com.teldaria.bluecrew.domain.models.bodies.Answer
import com.teldaria.bluecrew.ui.base.extensions.getText
import com.teldaria.bluecrew.ui.base.extensions.getTintedDrawable
import com.teldaria.bluecrew.ui.base.extensions.setTaggedClickListener
import com.teldaria.bluecrew.ui.base.extensions.setText
import kotlinx.android.synthetic.main.item_signup_input.view.*

data class SignupInputItem(
    override val questionId: Int,
    private val screenTitle: String,
    private val screenPrompt: String,
    private val input: String?,
    val isOptional: Boolean,
    private val inputType: QuestionInputType,
    private val currentQuestionProgress: Int,
    private val totalQuestionProgress: Int,
    val minChars: Int,
    val maxChars: Int,
    private val isBackEnabled: Boolean
) : SignupItem {
    override val layoutRes = R.layout.item_signup_input

    lateinit var imm: InputMethodManager

    // Holds the error view so the text watcher can clear it after bindView returns.
    lateinit var tvErrorText: TextView

    // Holds the last text that passed the length check, and is reset to empty when the text is
    // empty or out of range.
    var typedText = ""

    override fun bindView(
        view: View,
        listener: View.OnClickListener?,
        answerListener: AnswerListener,
        getAnswer: (Int) -> Answer?
    ) = with(view) {
        tvTitle.setText(screenTitle)
        tvPrompt.setText(screenPrompt)
        tvErrorText = tvError
        // Looks up the input method service on each call, hides the soft keyboard for this view's
        // window, then moves focus to clInput.
        fun hideKeyboard() {
            imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as
                    InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
            clInput.requestFocus()
        }

        progressBar.currentProgress = currentQuestionProgress
        progressBar.totalProgress = totalQuestionProgress

        if (!isBackEnabled) {
            bBack.visibility = View.INVISIBLE
        }
        if (!isOptional) {
            bSkipForNow.visibility = View.GONE
        }
        // When the container gains focus the keyboard is hidden, and hideKeyboard then requests
        // focus on that same container.
        clInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) hideKeyboard()
        }
        // A stored value equal to the literal string "null" is shown as an empty field, the same
        // as a real null.
        textInput.setText(input ?: "")
        if (input == "null") {
            textInput.setText("")
        }
        // Prefilled text enables continue at once, but the watcher is added only below, so the
        // prefill does not set typedText.
        if (textInput.getText().isNotEmpty()) {
            bContinue.background = view.getTintedDrawable(R.drawable.btn_continue_enabled)
        }
        textInput.setCounterEnabled(false)
        val editText = textInput.editText
        editText.inputType = when (inputType) {
            QuestionInputType.NAME -> InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_VARIATION_PERSON_NAME
            QuestionInputType.TEXT -> InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                    InputType.TYPE_TEXT_FLAG_AUTO_CORRECT or
                    InputType.TYPE_TEXT_FLAG_MULTI_LINE
            QuestionInputType.EMAIL -> InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            QuestionInputType.PHONE -> InputType.TYPE_CLASS_PHONE
            QuestionInputType.NUMBER -> InputType.TYPE_CLASS_NUMBER
        }
        textInput.addTextWatcher(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) = Unit

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // minChars is inclusive and maxChars is exclusive. With minChars 2 and maxChars
                // 10, "ab" enables continue and is stored. Ten characters fall to the last branch,
                // which clears typedText and the error text but leaves the button background as it
                // was.
                if (charSequence.toString().length >= minChars && charSequence.toString().length < maxChars) {
                    bContinue.background = view.getTintedDrawable(R.drawable.btn_continue_enabled)
                    typedText = charSequence.toString()
                } else if (charSequence.toString().isEmpty()) {
                    bContinue.background = view.getTintedDrawable(R.drawable.btn_continue_disabled)
                    typedText = ""
                } else {
                    tvErrorText.text = ""
                    typedText = ""
                }
            }
        })

        // Each button is tagged with a SignupRvIdentifier built from the question id and given the
        // same listener, which may be null.
        bBack.setTaggedClickListener(
            SignupRvIdentifier(questionId, 111),
            listener
        )

        bContinue.setTaggedClickListener(
            SignupRvIdentifier(questionId, 111),
            listener
        )

        bSkipForNow.setTaggedClickListener(
            SignupRvIdentifier(questionId, 111),
            listener
        )

    }
}
