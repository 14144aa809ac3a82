/*
 * Sorts throwables into connectivity failures and others. Non-network errors go to the crash
 * reporter and the stack trace, while network errors only go to a debug log.
 */
package com.teldaria.bluecrew.domain.chat

import com.teldaria.bluecrew.bugsee
import com.teldaria.bluecrew.domain.exceptions.BranchException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLHandshakeException

/**
 * A BranchException counts only when its message contains "connectivity"; one with a null message
 * is treated as non-network.
 */
fun Throwable.isNetworkError() = (this is ConnectException || this is SocketException ||
        this is SocketTimeoutException || this is SSLHandshakeException || this is UnknownHostException ||
        this is TimeoutException || (this is BranchException && message?.contains("connectivity") == true))

fun Throwable.reportNonNetworkError(): Boolean {
    val isNetworkError = this.isNetworkError()
    if (!isNetworkError) {
        bugsee.logException(this)
        printStackTrace()
    } else {
        logDebug("Caught exception: $this")
    }
    // Returns true when the error was reported, so callers can do extra reporting only for
    // non-network errors.
    return !isNetworkError
}
