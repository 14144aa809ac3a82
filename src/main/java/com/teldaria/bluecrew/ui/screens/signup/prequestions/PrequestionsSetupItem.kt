/*
 * Runs one signup page that collects a first name, last name, email, password and a referral
 * source, and reports them as an Answer through the AnswerListener after every edit or spinner
 * pick. bindView caches the views, fills them from userCreate and from saved preferences, attaches
 * text watchers and a spinner listener, and then sets tagged click listeners. The mutable fields,
 * selectedReferral and the spinner adapter are state shared by the watchers, the validation
 * methods and updateReferralSources. bindView must run before validateFields, hideKeyboard or
 * updateReferralSources, because those use the lateinit views and the adapter it creates.
 * Validation has two stages: isValid checks for empty fields and the referral choice, and
 * validateFields then applies each field's own rule.
 */
package com.teldaria.bluecrew.ui.screens.signup.prequestions

import com.teldaria.bluecrew.domain.chat.getString as getString2
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.teldaria.bluecrew.AppGlobals
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.getDrawable
import com.teldaria.bluecrew.domain.chat.getString
import com.teldaria.bluecrew.domain.chat.putPrefs
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.models.bodies.Answer
import com.teldaria.bluecrew.domain.models.responses.ReferralSourceResponse
import com.teldaria.bluecrew.ui.base.extensions.getStringArray
import com.teldaria.bluecrew.ui.base.extensions.getText
import com.teldaria.bluecrew.ui.base.extensions.setTaggedClickListener
import com.teldaria.bluecrew.ui.base.extensions.setText
import com.teldaria.bluecrew.ui.base.widgets.TextInput
import com.teldaria.bluecrew.ui.base.widgets.ValidationEntry
import com.teldaria.bluecrew.ui.base.widgets.ValidationErrorPresenter

/**
 * As a data class, equals, hashCode and copy use only these constructor parameters, so the mutable
 * fields declared in the body have no effect on equality.
 */
data class PrequestionsSetupItem(override val questionId: Int, private val screenTitle: String, private val screenPrompt: String, private val userCreate: Answer.UserCreate?, private val isFromBranch: Boolean, private val dpWidth: Float, private val progress: Float) : SignupItem {

    
    /**
     * Because it sits in the companion, savedPassword is shared by every instance, and
     * verifySavedAnswers reads it back into the password box when the page is bound again.
     */
    companion object {
        // The password typed before the terms page opens is held here in memory, never in the preferences.
        var savedPassword = ""
    }

    override val layoutRes = R.layout.item_signup_setup
    /**
     * These lateinit views are assigned only in bindView, so any method that reads them before
     * bindView throws UninitializedPropertyAccessException.
     */
    lateinit var validationErrorHandler: ValidationErrorPresenter
    lateinit var tvErrorText : TextView
    lateinit var inputFN : TextInput
    lateinit var inputLN : TextInput
    lateinit var inputEmailField : TextInput
    lateinit var inputPasswordField : TextInput
    lateinit var spinnerSource : Spinner
    lateinit var bCreateAccount : Button
    lateinit var layoutSetup: ConstraintLayout
    lateinit var imm: InputMethodManager
    lateinit var adapter: ArrayAdapter<String>
    /**
     * Holds the last spinner position so that resetAdapter can select it again after it replaces
     * the adapter.
     */
    var selectedIndex : Int = 0
    /**
     * The watchers copy the trimmed text of each field into these four; updateButtonState and
     * submitAnswer read the views directly instead.
     */
    var firstName = ""
    var lastName = ""
    var email = ""
    var password = ""
    /**
     * Can be null for branch signups, " " for the placeholder, a source_code from referralSources,
     * or an entry of the referred_from_codes array; isValid and updateButtonState test all of
     * these cases.
     */
    var selectedReferral: String? = ""
    /**
     * When this is empty, onItemSelected finds the code by position in a string array instead of
     * by name.
     */
    private var referralSources: Array<ReferralSourceResponse> = emptyArray()
    private val validationFields = mutableListOf<ValidationEntry>()
    /**
     * Set after the first list is applied, so later non-null source lists are ignored and the
     * shuffled order stays fixed.
     */
    private var optionsPopulated : Boolean = false
    /**
     * The spinner labels. When they are built from server sources, index 0 is the placeholder
     * text.
     */
    var sourceOptions : Array<String> = emptyArray()
    /**
     * The name of the chosen source; verifySavedAnswers looks it up in sourceOptions to restore
     * the spinner position.
     */
    var sourceValue: String = ""
    var referralName: String? = ""

    /**
     * Binds the page to a recycled view. Each time it runs it resets the saved photo option,
     * rebuilds the spinner adapter from the current sourceOptions, restores saved answers and logs
     * a landing event.
     */
    override fun bindView(view: View, listener: View.OnClickListener?, answerListener: AnswerListener, getAnswer: (Int) -> Answer?) {
        
        // reset saved photo option
            prefs.putPrefs(
                "SAVED_PHOTO_SETUP" to "NON"
            )
        view.findViewById<TextView>(ViewIds.tvTitle).text = screenTitle
        view.findViewById<TextView>(ViewIds.tvPrompt).text = screenPrompt
        // The presenter starts with an empty error list; validateFields gives it errors later
        // through setErrors.
        validationErrorHandler = ValidationErrorPresenter(view.findViewById(ViewIds.tvError), mutableListOf())
        tvErrorText = view.findViewById(ViewIds.tvError)
        inputFN = view.findViewById(ViewIds.inputFirstName)
        inputLN = view.findViewById(ViewIds.inputLastName)
        inputEmailField = view.findViewById(ViewIds.inputEmail)
        inputPasswordField = view.findViewById(ViewIds.inputPassword)
        bCreateAccount = view.findViewById(ViewIds.bContinue)
        layoutSetup = view.findViewById(ViewIds.clSetup)
        // Kept so that hideKeyboard can close the soft keyboard.
        imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Reads every field again from the views, trims it, and sends a full UserCreate with index
        // 0. Fields this page does not collect are sent as empty strings, so the listener always
        // holds the latest complete set.
        fun submitAnswer() {
            val submittedAnswer = Answer(
                userCreate = Answer.UserCreate(
                    "",
                    "",
                    view.findViewById<TextInput>(ViewIds.inputEmail).getText().trim(),
                    view.findViewById<TextInput>(ViewIds.inputFirstName).getText().trim(),
                    view.findViewById<TextInput>(ViewIds.inputLastName).getText().trim(),
                    view.findViewById<TextInput>(ViewIds.inputPassword).getText().trim(),
                    "",
                    referredFrom = selectedReferral,
                    zipcode = "",
                    referrerCode=""
                )
            )
            answerListener.onAnswer(0, submittedAnswer)
        }

        // Inside run, firstName, lastName, email and password refer to the UserCreate receiver,
        // not to this item's fields of the same names.
        userCreate?.run {
            view.findViewById<TextInput>(ViewIds.inputFirstName).setText(firstName.toString())
            view.findViewById<TextInput>(ViewIds.inputLastName).setText(lastName.toString())
            view.findViewById<TextInput>(ViewIds.inputEmail).setText(email)
            view.findViewById<TextInput>(ViewIds.inputPassword).setText(password.toString())
        }
        // The four watchers follow one pattern: onTextChanged copies the trimmed text, clears a
        // shown error and resubmits the answer, then afterTextChanged recomputes the button style.
        view.findViewById<TextInput>(ViewIds.inputFirstName).addTextWatcher(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { /*Not used*/ }
            override fun afterTextChanged(s: Editable?) { updateButtonState() }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                firstName = view.findViewById<TextInput>(ViewIds.inputFirstName).getText().trim()
                // The error is cleared only when one is set, so typing removes the marker that
                // validateFields placed.
                if (view.findViewById<TextInput>(ViewIds.inputFirstName).error != null) view.findViewById<TextInput>(ViewIds.inputFirstName).error = null
                submitAnswer()
            }
        })
        view.findViewById<TextInput>(ViewIds.inputLastName).addTextWatcher(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { /*Not used*/ }
            override fun afterTextChanged(s: Editable?) { updateButtonState() }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                lastName = view.findViewById<TextInput>(ViewIds.inputLastName).getText().trim()
                if (view.findViewById<TextInput>(ViewIds.inputLastName).error != null) view.findViewById<TextInput>(ViewIds.inputLastName).error = null
                submitAnswer()
            }
        })
        view.findViewById<TextInput>(ViewIds.inputEmail).addTextWatcher(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { /*Not used*/ }
            override fun afterTextChanged(s: Editable?) { updateButtonState() }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                email = view.findViewById<TextInput>(ViewIds.inputEmail).getText().trim()
                if (view.findViewById<TextInput>(ViewIds.inputEmail).error != null) view.findViewById<TextInput>(ViewIds.inputEmail).error = null
                submitAnswer()
            }
        })
        view.findViewById<TextInput>(ViewIds.inputPassword).addTextWatcher(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { /*Not used*/ }
            override fun afterTextChanged(s: Editable?) { updateButtonState() }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                password = view.findViewById<TextInput>(ViewIds.inputPassword).getText().trim()
                if (view.findViewById<TextInput>(ViewIds.inputPassword).error != null) view.findViewById<TextInput>(ViewIds.inputPassword).error = null
                submitAnswer()
            }
        })

        spinnerSource = view.findViewById(ViewIds.spSource)
        // For branch signups the spinner is hidden but still takes up its space, and
        // selectedReferral is null. isValid and updateButtonState accept null only when
        // isFromBranch is true.
        if (isFromBranch) {
            view.findViewById<Spinner>(ViewIds.spSource).visibility = View.INVISIBLE
            selectedReferral = null
        }
        // sourceOptions stays empty here until updateReferralSources has filled it, so the first
        // bind can show an empty spinner.
        adapter = ArrayAdapter(AppGlobals.appContext, R.layout.layout_text_input, sourceOptions)
        adapter.setDropDownViewResource(R.layout.widget_item_spinner_dropdown)
        spinnerSource.adapter = adapter
        adapter.notifyDataSetChanged()
        view.findViewById<Spinner>(ViewIds.spSource).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Turns the picked position into a referral code. With server sources it matches the
            // label against a source name and takes its source_code; otherwise it uses the same
            // position in referred_from_codes, so that array must line up with the backup labels.
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                selectedIndex = position
                if (referralSources.isNotEmpty()) {
                    // If no source has this label, for example the placeholder at index 0,
                    // referralName becomes null and selectedReferral keeps its previous value.
                    referralName = referralSources.find { it.name == sourceOptions[position] }?.name
                    println("Referral entry : $referralName")
                    if (referralName != null) {
                    sourceValue = referralName.toString()
                    referralSources.find { it.name == referralName }?.let { selectedReferral = it.source_code }
                    }

                } else {
                    selectedReferral = view.getStringArray(R.array.referred_from_codes)[position]
                }
                if (selectedReferral != "How did you hear about us?") updateButtonState()
                println("SELECTED : $selectedReferral")
                // the placeholder entry counts as no selection
                if (position == 0 && !isFromBranchSet()) {
                    selectedReferral = " "
                    updateButtonState()
                }
                submitAnswer()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Mobile: Prequestions Questions Saved - (Inputs)
        fun verifySavedAnswers() {
            view.findViewById<TextInput>(ViewIds.inputFirstName).setText(prefs.getString("SETUP_USER_CREATE_FN", "")!!)
            view.findViewById<TextInput>(ViewIds.inputLastName).setText(prefs.getString("SETUP_USER_CREATE_LN", "")!!)
            view.findViewById<TextInput>(ViewIds.inputEmail).setText(prefs.getString("SETUP_USER_CREATE_EMAIL", "")!!)
            view.findViewById<TextInput>(ViewIds.inputPassword).setText(savedPassword)

            // The referral preference defaults to "0". For a non-empty value the spinner is moved
            // to the index of the stored source name, or to 0 when that name is not in the list.
            // For example, with options [placeholder, A, B] and a stored "B", it selects 2.
            val storedSource = prefs.getString("SETUP_USER_CREATE_REFERRAL", "0")!!
            sourceValue = prefs.getString("SETUP_USER_CREATE_SOURCE", "")!!
            if (storedSource.isNotEmpty()) {
                // if source exists
                if(sourceOptions.indexOf(sourceValue) != -1) {
                    view.findViewById<Spinner>(ViewIds.spSource).setSelection(
                        sourceOptions.indexOf(
                            sourceValue
                        )
                    )
                }else{
                    view.findViewById<Spinner>(ViewIds.spSource).setSelection(0)
                }
            } else {
                view.findViewById<Spinner>(ViewIds.spSource).setSelection(storedSource.toInt())
            }
        }
        // Runs after the spinner listener is attached, so a restored selection goes through
        // onItemSelected just as a user pick would.
        verifySavedAnswers()

        // View: Agreement link
        view.findViewById<TextView>(ViewIds.tvAgreement).setTaggedClickListener(
            SignupRvIdentifier(questionId, 111), listener
        )
        // Button: Continue (CreateAccount)
        view.findViewById<Button>(ViewIds.bContinue).setTaggedClickListener(
            SignupRvIdentifier(questionId, 111), listener
        )
        // Button: BACK
        view.findViewById<ImageButton>(ViewIds.bBack).setTaggedClickListener(
            SignupRvIdentifier(questionId, 111), listener
        )

        
        // All three views above share the tag SignupRvIdentifier(questionId, 111), so the shared
        // listener must tell them apart by something other than the tag.
        logEvent(FirebaseEvent.AUTH_SIGNUP_LANDPAGE)
    }

    /**
     * First restyles the spinner, using the error layout when no real referral is chosen for a
     * non-branch signup. It then rebuilds validationFields and returns false with the empty-fields
     * message if any field is empty or the referral is the placeholder, " " or empty without
     * branch. For example, with isFromBranch false and selectedReferral " ", it applies the error
     * layout, shows the message and returns false.
     */
    private fun isValid(): Boolean {
        // TODO: reduce to one premise expression
        if (selectedReferral != "How did you hear about us?" && selectedReferral.toString().isNotEmpty() && selectedReferral != " ") {
            when {
                isFromBranch -> resetAdapter(R.layout.layout_text_input)
                selectedReferral?.isNotEmpty() == true -> resetAdapter(R.layout.layout_text_input)
                !isFromBranch -> resetAdapter(R.layout.layout_text_input_error)
            }
        } else  resetAdapter(R.layout.layout_text_input_error)

        // This has to run before markEmptyFields, because the list it checks is filled here from
        // the current text.
        checkValidInput()

        return if (validationErrorHandler.markEmptyFields(validationFields)
            || (selectedReferral == "How did you hear about us?" ||
                    (!isFromBranch && selectedReferral.isNullOrEmpty()) ||
                    selectedReferral == " ")) {
            tvErrorText.text = getString2(R.string.error_setup_empty_fields)
            false
        } else if (!isFromBranch && selectedReferral.isNullOrEmpty()) {
            tvErrorText.text = getString2(R.string.error_setup_empty_fields)
            false
        } else if (isFromBranch) {
            true
        } else if (selectedReferral.isNullOrEmpty()) {
            tvErrorText.text = getString2(R.string.error_setup_empty_fields)
            false
        } else true
    }

    /**
     * Replaces the adapter so the closed spinner uses the given item layout, which is how the
     * error style appears. The new adapter starts without a selection, so selectedIndex is applied
     * again.
     */
    private fun resetAdapter(layoutId: Int) {
        spinnerSource.adapter = null
        adapter = ArrayAdapter(AppGlobals.appContext, layoutId, sourceOptions)
        adapter.setDropDownViewResource(R.layout.widget_item_spinner_dropdown)
        spinnerSource.adapter = adapter
        spinnerSource.setSelection(selectedIndex)
        adapter.notifyDataSetChanged()
    }

    /**
     * Cleared first so that repeated calls do not add entries twice. Entries are added in the
     * order first name, last name, email, password, which is also the order validateFields checks
     * them.
     */
    private fun checkValidInput() {
        validationFields.clear()
        validationFields.add(ValidationEntry(inputFN, TextInput.InputType.NAME, inputFN.getText()))
        validationFields.add(ValidationEntry(inputLN, TextInput.InputType.NAME, inputLN.getText()))
        validationFields.add(ValidationEntry(inputEmailField, TextInput.InputType.EMAIL, inputEmailField.getText()))
        validationFields.add(ValidationEntry(inputPasswordField, TextInput.InputType.PASSWORD, inputPasswordField.getText()))
    }

    /**
     * The public entry point for submitting the page. isValid must pass first, and it also fills
     * validationFields. Each field is then checked with its own rule, and the first field whose
     * errors are shown stops the check and greys the button.
     */
    fun validateFields() : Boolean {
        if (!isValid()) return false
        tvErrorText.text = ""
        validationFields.forEach { field ->
            val view = field.view as? TextInput ?: return@forEach   // if field is not an Input, skip validation
            if (view.validate(field.inputType, field.text).isNotEmpty()) {
                validationErrorHandler.setErrors(view.validate(field.inputType, field.text).toMutableList())
                if (validationErrorHandler.showErrors()) {
                    // A single space puts the field into its error state without showing any text
                    // under it.
                    view.error = " "
                    bCreateAccount.background = getDrawable(R.drawable.btn_continue_disabled)
                    return false
                } else view.error = null
            }
        }
        return true
    }

    /**
     * Changes only the button's background drawable, not whether it can be clicked. The password
     * needs at least 6 characters, so "abc12" (5 characters) leaves the button disabled even when
     * every other field is filled.
     */
    private fun updateButtonState() {
        if (inputFN.getText().isNotEmpty() && inputLN.getText().isNotEmpty() && inputEmailField.getText().isNotEmpty()
        && inputPasswordField.getText().length >= 6 && selectedReferral != "How did you hear about us?" && (isFromBranch || selectedReferral?.isNotEmpty() == true) && selectedReferral != " ") {
            bCreateAccount.background = getDrawable(R.drawable.btn_continue_enabled)
        } else bCreateAccount.background = getDrawable(R.drawable.btn_continue_disabled)
    }

    /**
     * Moving focus to the layout first takes it away from the text field before the keyboard is
     * hidden using the layout's window token.
     */
    fun hideKeyboard() {
        layoutSetup.requestFocus()
        imm.hideSoftInputFromWindow(layoutSetup.windowToken, 0)
    }

    /**
     * Gives outside code read access to the private isFromBranch flag.
     */
    fun isFromBranchSet() : Boolean {
        return isFromBranch
    }

    /**
     * For a non-null list, only the first call takes effect: the names are shuffled and the
     * placeholder is put in front, so [A, B, C] might become [placeholder, C, A, B]. A null list
     * applies backupList unchanged on every call and also sets optionsPopulated, which blocks any
     * server list that arrives later.
     */
    fun updateReferralSources(sources: Array<ReferralSourceResponse>?, backupList: Array<String>) {
        if(sources != null) {
            if (!optionsPopulated) {
                referralSources = sources
                val referralList = sources.map { it.name }.toMutableList()
                referralList.shuffle()
                referralList.add(0, "How did you hear about us?") // add placeholder option
                sourceOptions = referralList.toTypedArray()

                spinnerSource.adapter = null
                adapter.clear()
                adapter = ArrayAdapter(AppGlobals.appContext, R.layout.layout_text_input, sourceOptions)
                adapter.setDropDownViewResource(R.layout.widget_item_spinner_dropdown)
                spinnerSource.adapter = adapter
                adapter.setNotifyOnChange(true)
                adapter.notifyDataSetChanged()
                optionsPopulated = true
            }
        }else{
            // referralSources is left as it was, normally empty, so onItemSelected resolves codes
            // by position in the string array.
            sourceOptions = backupList
            spinnerSource.adapter = null
            adapter.clear()
            adapter = ArrayAdapter(AppGlobals.appContext, R.layout.layout_text_input, sourceOptions)
            adapter.setDropDownViewResource(R.layout.widget_item_spinner_dropdown)
            spinnerSource.adapter = adapter
            adapter.setNotifyOnChange(true)
            adapter.notifyDataSetChanged()
            optionsPopulated = true
        }
    }
}
