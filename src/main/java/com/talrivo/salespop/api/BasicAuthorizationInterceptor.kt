/*
 * Adds HTTP Basic credentials built from the constructor's user and password, plus a JSON Accept
 * header, to every request that passes through the OkHttp chain, then forwards it.
 */
package com.talrivo.salespop.api

import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Response

class BasicAuthorizationInterceptor(private val user: String, private val pwd: String) : Interceptor {

    /**
     * The Basic header value is encoded once, on first use, and reused for every later request.
     */
    private val credentials: String by lazy { Credentials.basic(user, pwd) }

    override fun intercept(chain: Interceptor.Chain?): Response? {
        if (chain == null) return null
        val request = chain.request() ?: return null
        val authenticatedRequest = request.newBuilder()
                .header("Authorization", credentials).header("Accept", "application/json").build()
        return chain.proceed(authenticatedRequest)
    }
}
