/*
 * Turns a failed signup step into a message on that step's own error view. showError picks the
 * view by the item's type and clears it. It fills the view only when the error is a
 * NetworkException with HTTP 400 and a reason matching an ErrorCode for that step, and any other
 * error leaves the view blank. Whatever the item, the throwable is then passed on for crash
 * reporting when reportNonNetworkError allows.
 */
package com.teldaria.bluecrew.domain

import android.content.Context
import android.widget.TextView
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.domain.chat.getString
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.domain.exceptions.NetworkException
import com.teldaria.bluecrew.ui.screens.signup.prequestions.PrequestionsSetupItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.PrequestionsVerificationItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.WorkHistoryScreen
import com.teldaria.bluecrew.ui.screens.signup.prequestions.PrequestionsPhoneItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.SignupItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.PrequestionsZipcodeItem
import com.crashlytics.android.Crashlytics

class SignupErrorHandler(private val context: Context) {
    /**
     * Points at the error view of the last matched item handled. Reading it before showError has
     * run for one of the five handled item types throws UninitializedPropertyAccessException.
     */
    lateinit var tvError: TextView
        private set

    fun showError(item: SignupItem, throwable: Throwable) {
        // Item types other than the five below skip the message step entirely and keep tvError as
        // it was.
        when (item) {
            is PrequestionsSetupItem -> {
                tvError = item.tvErrorText
                // Cleared first so a message from an earlier attempt doesn't linger when this
                // error maps to nothing.
                tvError.text = ""

                (throwable as? NetworkException)?.let {
                    // Every check runs, but since reason equals at most one code, at most one of
                    // them sets the text. Example: 400 with reason ER_DUP_EMAIL shows
                    // error_setup_email_exists, while a 409 leaves the view empty.
                    if (it.code() == 400 && it.reason == ErrorCode.ER_EMAIL.toString()) tvError.text = getString(R.string.error_invalid_email)
                    if (it.code() == 400 && it.reason == ErrorCode.ER_DUP_EMAIL.toString()) tvError.text = getString(R.string.error_setup_email_exists)
                    if (it.code() == 400 && it.reason == ErrorCode.ER_FIRST_NAME.toString()) tvError.text = getString(R.string.error_setup_field_first_name)
                    if (it.code() == 400 && it.reason == ErrorCode.ER_LAST_NAME.toString()) tvError.text = getString(R.string.error_setup_field_last_name)
                    if (it.code() == 400 && it.reason == ErrorCode.ER_SOURCE.toString()) tvError.text = getString(R.string.error_setup_source_invalid)
                    if (it.code() == 400 && it.reason == ErrorCode.ER_SOURCE_CODE.toString()) tvError.text = getString(R.string.error_setup_source_invalid)
                }
            }
            is PrequestionsPhoneItem -> {
                tvError = item.tvErrorText
                tvError.text = ""

                (throwable as? NetworkException)?.let {
                    if (it.code() == 400 && it.reason == ErrorCode.ER_PHONE.toString()) tvError.text = getString(R.string.error_setup_invalid_phone)
                    if (it.code() == 400 && it.reason == ErrorCode.ER_PHONE_NUMBER.toString()) tvError.text = getString(R.string.error_setup_invalid_phone)
                    // ER_ATTEMPTS is also handled on the verification step, with the same message.
                    if (it.code() == 400 && it.reason == ErrorCode.ER_ATTEMPTS.toString()) tvError.text = getString(R.string.alert_error_invalid_phone_too_many_attempts)
                }
            }
            is PrequestionsVerificationItem -> {
                tvError = item.tvErrorText
                tvError.text = ""

                (throwable as? NetworkException)?.let {
                    // ER_CODE and ER_INVALID_CODE both show the incorrect-code message, while
                    // ER_CODE_FORMAT gets a separate invalid-characters one.
                    if (it.code() == 400 && it.reason == ErrorCode.ER_CODE.toString()) tvError.text = getString(R.string.error_setup_incorrect_code)
                    if (it.code() == 400 && it.reason == ErrorCode.ER_CODE_FORMAT.toString()) tvError.text = getString(R.string.error_setup_invalid_characters)
                    if (it.code() == 400 && it.reason == ErrorCode.ER_INVALID_CODE.toString()) tvError.text = getString(R.string.error_setup_incorrect_code)
                    if (it.code() == 400 && it.reason == ErrorCode.ER_ATTEMPTS.toString()) tvError.text = getString(R.string.alert_error_invalid_phone_too_many_attempts)
                }
            }
            is WorkHistoryScreen -> {
                tvError = item.tvErrorText
                tvError.text = ""

                (throwable as? NetworkException)?.let {
                    if (it.code() == 400 && it.reason == ErrorCode.ER_END_DATE.toString()) tvError.text = getString(R.string.error_setup_end_date_required)
                }
            }
            is PrequestionsZipcodeItem -> {
                tvError = item.tvErrorText
                tvError.text = ""

                (throwable as? NetworkException)?.let {
                    if (it.code() == 400 && it.reason == ErrorCode.ER_ZIPCODE.toString()) tvError.text = getString(R.string.invalid_zipcode)
                }
            }
        }
        // Runs after every branch, including unmatched item types, so reporting doesn't depend on
        // whether a message was shown.
        if (throwable.reportNonNetworkError()) {
            Crashlytics.logException(throwable.fillInStackTrace())
        }
    }

    /**
     * The constructor argument is not stored as a property, so toString() returns the constant's
     * declared name. Each constant must therefore be spelled exactly as the reason string it is
     * compared against.
     */
    enum class ErrorCode(name: String) {
        ER_HTTP_METHOD("ER_HTTP_METHOD"),
        ER_INVALID_FIELD("ER_INVALID_FIELD"),
        ER_CODE("ER_CODE"),
        ER_ATTEMPTS("ER_ATTEMPTS"),
        ER_EMAIL("ER_EMAIL"),
        ER_DUP_EMAIL("ER_DUP_EMAIL"),
        ER_PHONE("ER_PHONE"),
        ER_PHONE_NUMBER("ER_PHONE_NUMBER"),
        ER_DUP_PHONE("ER_DUP_PHONE"),
        ER_PERMISSION("ER_PERMISSION"),
        ER_FIRST_NAME("ER_FIRST_NAME"),
        ER_LAST_NAME("ER_LAST_NAME"),
        ER_CODE_FORMAT("ER_CODE_FORMAT"),
        ER_INVALID_CODE("ER_INVALID_CODE"),
        ER_END_DATE("ER_END_DATE"),
        ER_SOURCE("ER_SOURCE"),
        ER_SOURCE_CODE("ER_SOURCE_CODE"),
        ER_ZIPCODE("ER_ZIPCODE");

        companion object
    }
}
