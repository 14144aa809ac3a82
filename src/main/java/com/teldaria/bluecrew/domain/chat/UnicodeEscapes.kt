package com.teldaria.bluecrew.domain.chat

import com.crashlytics.android.Crashlytics

/**
 * Replaces each "0x"/"0X" followed by five hex digits with the character of that code point.
 * A sequence that cannot be decoded is skipped.
 */
fun String.decodeUnicodeEscapes(): String {
    val sb = StringBuilder(length)
    var i: Int = 0
    while (i < length && i >= 0) {
        // Needs seven characters from i, "0x" plus five digits; a shorter tail is copied as is.
        if (this[i] == '0' && i + 6 < length && (this[i + 1] == 'X' || this[i + 1] == 'x')) {
            val unicode = "0x" + subSequence(i + 2, i + 7)
            // The index moves past the sequence before decoding, so a bad sequence is dropped.
            i += 7
            try {
                val u1 = Integer.decode(unicode)
                // Code points above 0xFFFF, such as 0x1F600, become a two-char surrogate pair.
                val u1Chars: CharArray = Character.toChars(u1)
                sb.append(String(u1Chars))
            } catch (ex: NumberFormatException) {
                if (ex.reportNonNetworkError()) {
                    Crashlytics.logException(ex.fillInStackTrace())
                }
            }
        } else {
            sb.append(this[i++])
        }
    }
    return sb.toString()
}
