/*
 * Chainable SpannableStringBuilder: every append returns this builder, and the styled overload
 * notes the offset before appending so its spans cover only the new text. The resource, separator,
 * newline and space helpers all route to one of the two CharSequence overloads.
 */
package com.teldaria.bluecrew.ui.base.dialog

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import androidx.annotation.StringRes
import com.teldaria.bluecrew.domain.chat.getString

/**
 * Builds styled text piece by piece. A 0 colour, style or size leaves that span off; style takes a
 * Typeface style such as Typeface.BOLD.
 */
class SpannableBuilder : SpannableStringBuilder() {

    /**
     * A call with just a CharSequence resolves here rather than to the overload with defaults, so
     * appendText, appendSeparator, newLine and space add plain text with no spans.
     */
    override fun append(text: CharSequence?): SpannableBuilder {
        super.append(text)
        return this
    }

    fun append(text: CharSequence, color: Int = 0, style: Int = 0, sizePx: Int = 0, relativeSize: Float = 0f): SpannableBuilder {
        // Example: with "Hi " already held, appending "there" with a colour sets start 3 and
        // colours offsets 3 to 8; EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge out
        // of the span.
        val start = length
        super.append(text)
        if (color != 0) setSpan(ForegroundColorSpan(color), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (style != 0) setSpan(StyleSpan(style), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (sizePx != 0) setSpan(AbsoluteSizeSpan(sizePx), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (relativeSize != 0f) setSpan(RelativeSizeSpan(relativeSize), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun append(@StringRes res: Int, color: Int = 0, style: Int = 0, sizePx: Int = 0, relativeSize: Float = 0f) =
        append(getString(res), color, style, sizePx, relativeSize)

    fun appendResource(@StringRes res: Int, color: Int = 0) = append(res, color)

    fun appendText(text: CharSequence) = append(text)

    fun appendStyled(@StringRes res: Int, color: Int, relativeSize: Float = 0f) = append(res, color, relativeSize = relativeSize)

    fun appendSeparator() = append(" - ")

    fun newLine() = append("\n")

    fun space() = append(" ")
}
