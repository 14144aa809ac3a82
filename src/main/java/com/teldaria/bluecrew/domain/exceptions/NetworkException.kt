/*
 * Turns a Retrofit HTTP failure into an exception whose message includes the request URL, the HTTP
 * message and the error body. All fields are computed once, at construction. The error body is
 * read a single time into errorBody, which then feeds both detailMessage and the parsed reason.
 */
package com.teldaria.bluecrew.domain.exceptions

import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.crashlytics.android.Crashlytics
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

class NetworkException(
        httpException: HttpException
) : HttpException(httpException.response()) {

    /**
     * Throws at construction if the wrapped exception carries no response.
     */
    private val url = httpException.response()!!
            .raw()
            .request()
            .url()

    private val responseBody = httpException.response()!!.errorBody()

    /**
     * If reading the body fails, errorBody becomes empty. The IOException is logged to Crashlytics
     * only when reportNonNetworkError returns true.
     */
    private val errorBody = try {
        responseBody?.string() ?: ""
    } catch (e: IOException) {
        if (e.reportNonNetworkError()) {
            Crashlytics.logException(e.fillInStackTrace())
        }
        ""
    }

    private val detailMessage = (
            "HttpException: url: $url, message: ${httpException.message()}, errorBody: $errorBody"
            )

    /**
     * Error body {"reason":"x"} gives "x". An empty or non-JSON body makes the parse throw, so the
     * result is "".
     */
    val reason = try {
        JSONObject(errorBody).optString("reason") ?: ""
    } catch (e: JSONException) {
        ""
    }

    override val message: String
        get() = detailMessage
}
