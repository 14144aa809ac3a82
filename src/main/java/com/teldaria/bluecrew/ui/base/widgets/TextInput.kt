/*
 * Builds a Material text field that creates its own TextInputEditText from the same attributes and
 * then reads a placeholder from a styleable. The placeholder is shown as the edit text's hint only
 * while the field has focus: a focus listener swaps it in and out and opens the keyboard. validate
 * picks one rule set by InputType and returns an empty list when the text passes, or a list
 * holding the first error found. Each rule set checks in a fixed order and stops at the first
 * failure, so earlier checks decide which error a text gets.
 */
package com.teldaria.bluecrew.ui.base.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds.ViewStyleables
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.extensions.getString
import com.teldaria.bluecrew.ui.base.extensions.showKeyboard
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

@SuppressLint("CustomViewStyleable")
class TextInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextInputLayout(context, attrs, defStyleAttr) {

    /**
     * Length limits are compared with the untrimmed text, while the patterns match trimmed text.
     */
    private val minPasswordLength: Int = 6
    private val maxNameLength: Int = 32
    private val maxEmailLength: Int = 64
    private val minWorkHistoryLength: Int = 2
    private val maxWorkHistoryLength: Int = 256
    private val phoneLength = 10
    private val zipLength = 5
    /**
     * Accepts optional whitespace around the whole address and needs at least one character on
     * each side of an @.
     */
    private val emailPattern = "^\\s*?(.+)@(.+?)\\s*$".toRegex()
    private val localPartPattern = "([A-Za-z0-9!#\$%\u2018*+-/=?^_`{|}~])+".toRegex()
    private val namePattern = "([A-Za-z '.-])+".toRegex()
    private val domainPattern = "([A-Za-z0-9 '.-])+".toRegex()
    private val textPattern = "([A-Za-z0-9 '.-@#$%*&~()!?.,-])+".toRegex()
    private val workHistoryPattern = "([A-Za-z0-9 '.-@#$%*&~()!?.,-])+".toRegex()

    init {
        // Passing attrs gives the edit text the same XML attributes as this layout, and the
        // generated id gives it its own view id.
        val editText = TextInputEditText(this.context, attrs)
        editText.id = View.generateViewId()
        editText.textSize = 16f
        editText.hint = null
        editText.visibility = View.VISIBLE

        // setTextAppearance(int) exists only from API 23; older versions need the deprecated
        // overload that takes a Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            editText.setTextAppearance(R.style.TextAppearance_MaterialComponents_Body1)
        } else {
            @Suppress("DEPRECATION")
            editText.setTextAppearance(this.context, R.style.TextAppearance_MaterialComponents_Body1)
        }

        // The edit text is added before the placeholder is set below, because the placeholder
        // setter and getEditText depend on it being present.
        addView(
            editText,
            childCount,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        )

        val typedArray = this.context.theme.obtainStyledAttributes(
            attrs,
            ViewStyleables.Placeholder,
            defStyleAttr,
            0
        )
        // Runs the placeholder setter; a missing attribute gives null, which takes the blank
        // branch.
        apply { placeholder = typedArray.getString(0) }
        typedArray.recycle()
    }

    /**
     * The getter reads the edit text's current hint, so it returns null whenever the field is
     * unfocused, even when a placeholder is set.
     */
    var placeholder: CharSequence?
        get() = getEditText().hint
        set(value) {
            // Blank or null clears the hint and drops any focus listener installed by an earlier
            // non-blank value.
            if (value.isNullOrBlank()) {
                this.getEditText().hint = null
                this.getEditText().setHintTextColor(getColorCompat(R.color.slate85))
                getEditText().onFocusChangeListener = null
            } else {
                this.getEditText().setTextColor(getColorCompat(R.color.dark_slate))
                // Matches the current focus state now, since the listener below reacts only to
                // later focus changes.
                if (getEditText().hasFocus()) {
                    this.getEditText().hint = value
                } else {
                    this.getEditText().hint = null
                }

                this.getEditText().setHintTextColor(getColorCompat(R.color.slate85))
                // This listener replaces any other focus listener on the edit text.
                this.getEditText().setOnFocusChangeListener { view, hasFocus ->
                    if (hasFocus) {
                        this.getEditText().hint = value
                        this.context.showKeyboard(getEditText())
                    } else {
                        this.getEditText().hint = null
                    }
                }
            }
        }

    /**
     * Removing first means the same watcher instance is never registered twice, however often this
     * is called.
     */
    fun addTextWatcher(textWatcher: TextWatcher) {
        getEditText().removeTextChangedListener(textWatcher)
        getEditText().addTextChangedListener(textWatcher)
    }

    /**
     * True only for a focused field whose text has the same characters as the editable; an
     * unfocused field gives false.
     */
    fun matchesFocusedText(editable: Editable?): Boolean {
        return this.getEditText().isFocused && this.getEditText().text?.toString() == editable?.toString()
    }

    /**
     * The cast holds because init adds a TextInputEditText as this layout's edit text.
     */
    override fun getEditText(): TextInputEditText {
        return super.getEditText() as TextInputEditText
    }

    /**
     * Each branch returns either an empty list or exactly one error, so the result has at most one
     * entry.
     */
    fun validate(inputType: InputType, text: String): List<ValidationError> {
        val result = mutableListOf<ValidationError>()

        when (inputType) {
            InputType.EMAIL -> result.addAll(validateEmail(text))
            InputType.NAME -> result.addAll(validateName(text))
            InputType.PASSWORD -> result.addAll(validatePassword(text))
            InputType.PHONE_NUMBER -> result.addAll(validatePhone(text))
            InputType.WORKHISTORY -> result.addAll(validateWorkHistory(text))
            InputType.ZIP -> result.addAll(validateZip(text))
        }

        return result
    }

    private fun validateEmail(text: String): List<ValidationError> {
        val result = mutableListOf<ValidationError>()
        val parts = text.split('@')
        var localPart = ""
        var domain = ""

        if (parts.size == 1) {
            localPart = parts[0]
        }
        if (parts.size == 2) {
            localPart = parts[0]
            domain = parts[1]
        }

        // Emptiness is tested after the split, which for an empty string yields a single empty
        // part.
        if (text.isEmpty()) {
            @Suppress
            result.add(ValidationError(ValidationError.ErrorType.EMPTY, getString(R.string.error_setup_empty_fields)))
            return result
        }
        if (!text.contains("@")) {
            result.add(ValidationError(ValidationError.ErrorType.INVALID, getString(R.string.error_setup_valid_email)))
            return result
        }
        if (localPart.isEmpty()) {
            result.add(ValidationError(ValidationError.ErrorType.INVALID, getString(R.string.error_setup_valid_email)))
            return result
        }
        if (domain.isEmpty()) {
            result.add(ValidationError(ValidationError.ErrorType.INVALID, getString(R.string.error_setup_valid_email)))
            return result
        }
        // The dot may be anywhere in the text, not only in the domain.
        if (!text.contains(".")) {
            result.add(ValidationError(ValidationError.ErrorType.INVALID, getString(R.string.error_setup_valid_email)))
            return result
        }
        if (text.startsWith(".")) {
            result.add(ValidationError(ValidationError.ErrorType.INVALID, getString(R.string.error_setup_valid_email)))
            return result
        }
        // localPart and domain are trimmed only for pattern matching, so surrounding spaces pass
        // here.
        if (!localPartPattern.matches(localPart.trim())) {
            result.add(ValidationError(ValidationError.ErrorType.INVALID, getString(R.string.error_setup_valid_email)))
            return result
        }
        if (domain.endsWith(".")) {
            result.add(ValidationError(ValidationError.ErrorType.INVALID, getString(R.string.error_setup_valid_email)))
            return result
        }
        // The domain must match the domain pattern of letters, digits, spaces, apostrophes, dots
        // and hyphens.
        if (!domainPattern.matches(domain.trim())) {
            result.add(ValidationError(ValidationError.ErrorType.INVALID, getString(R.string.error_setup_valid_email)))
            return result
        }
        if (!emailPattern.matches(text.trim())) {
            result.add(ValidationError(ValidationError.ErrorType.INVALID, getString(R.string.error_setup_valid_email)))
            return result
        }
        // Length is checked last, so a malformed overlong address reports INVALID and only a
        // well-formed one reports LENGTH.
        if (text.length > maxEmailLength) {
            @Suppress
            result.add(ValidationError(ValidationError.ErrorType.LENGTH, getString(R.string.error_setup_field_too_long_2)))
            return result
        }

        return mutableListOf<ValidationError>()
    }

    private fun validateName(text: String): List<ValidationError> {
        val result = mutableListOf<ValidationError>()

        if (text.isEmpty()) {
            @Suppress
            result.add(ValidationError(ValidationError.ErrorType.EMPTY, getString(R.string.error_setup_empty_fields)))
            return result
        }
        // A text of only spaces is not empty, but trimming leaves nothing for the one-or-more
        // pattern, so it gets INVALID rather than EMPTY.
        if (!namePattern.matches(text.trim())) {
            result.add(ValidationError(ValidationError.ErrorType.INVALID, getString(R.string.error_setup_invalid_characters)))
            return result
        }
        if (text.length > maxNameLength) {
            @Suppress
            result.add(ValidationError(ValidationError.ErrorType.LENGTH, getString(R.string.error_setup_field_too_long_2)))
            return result
        }

        return mutableListOf<ValidationError>()
    }

    private fun validatePassword(text: String): List<ValidationError> {
        val result = mutableListOf<ValidationError>()

        if (text.isEmpty()) {
            @Suppress
            result.add(ValidationError(ValidationError.ErrorType.EMPTY, getString(R.string.error_setup_empty_fields)))
            return result
        }
        // Only emptiness and a minimum of 6 characters are checked; abc12 fails with LENGTH.
        if (text.length < minPasswordLength) {
            result.add(ValidationError(ValidationError.ErrorType.LENGTH, getString(R.string.error_setup_invalid_password)))
            return result
        }

        return mutableListOf<ValidationError>()
    }

    private fun validatePhone(text: String): List<ValidationError> {
        val result = mutableListOf<ValidationError>()

        // Only an exact length of 10 characters is checked, so an empty text also yields LENGTH.
        if (text.length != phoneLength) {
            result.add(ValidationError(ValidationError.ErrorType.LENGTH, getString(R.string.signup_invalid_phone)))
            return result
        }

        return mutableListOf<ValidationError>()
    }

    private fun validateWorkHistory(text: String): List<ValidationError> {
        val result = mutableListOf<ValidationError>()

        if (text.isEmpty()) {
            result.add(ValidationError(ValidationError.ErrorType.EMPTY, getString(R.string.error_setup_empty_fields)))
            return result
        }
        // The pattern runs before the minimum length, so a single valid character such as a passes
        // it and then fails as too short.
        if (!workHistoryPattern.matches(text.trim())) {
            result.add(ValidationError(ValidationError.ErrorType.INVALID, getString(R.string.error_setup_invalid_characters)))
            return result
        }
        if (text.length < minWorkHistoryLength) {
            result.add(ValidationError(ValidationError.ErrorType.LENGTH, getString(R.string.error_setup_field_too_short)))
            return result
        }
        // Bounds are inclusive: 2 to 256 characters of untrimmed text pass.
        if (text.length > maxWorkHistoryLength) {
            @Suppress
            result.add(ValidationError(ValidationError.ErrorType.LENGTH, getString(R.string.error_setup_field_too_long_2)))
            return result
        }

        return mutableListOf<ValidationError>()
    }

    private fun validateZip(text: String): List<ValidationError> {
        val result = mutableListOf<ValidationError>()

        // Exactly 5 characters are required, and the characters themselves are not inspected.
        if (text.length != zipLength) {
            @Suppress
            result.add(ValidationError(ValidationError.ErrorType.LENGTH, getString(R.string.invalid_zipcode)))
            return result
        }

        return mutableListOf<ValidationError>()
    }

    /**
     * Selects which rule set validate applies.
     */
    enum class InputType {
        EMAIL,
        NAME,
        PASSWORD,
        PHONE_NUMBER,
        WORKHISTORY,
        ZIP
    }
}
