/*
 * Adds platform and version headers to every outgoing OkHttp request, plus a bearer Authorization
 * header when a token was supplied, then passes the rebuilt request on down the chain.
 */
package com.teldaria.bluecrew.domain

import okhttp3.Interceptor
import okhttp3.Response

class AuthHeaderInterceptor(private val token: String?) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val b = request.newBuilder()
        b.addHeader("X-BlueCrew-Platform", "Android")
        b.addHeader("X-BlueCrew-Version", "6.0.1")
        if (token !=null){
            b.addHeader("Authorization", "Bearer " + token)
        }
        b.method(request.method(), request.body())
        request = b.build()

        return chain.proceed(request)
    }
}
