/*
 * Adds an Authorization header to each request that lacks one, built from the mutable bearerToken
 * and an optional scheme word; ApiClient installs it as an OkHttp interceptor.
 */
package com.selrovex.api.generated.auth

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.util.Locale

class HttpBearerAuth(private var schema: String = "", var bearerToken: String = "") : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        
        val authReq =
            if (request.header("Authorization") == null && bearerToken.isNotBlank()) {
                request.newBuilder().addHeader("Authorization", headerValue()).build()
            } else {
                request
            }
        return chain.proceed(authReq)
    }

    /**
     * With schema "bearer" in any letter case and token "abc", this gives "Bearer abc"; a blank
     * schema sends the bare token.
     */
    private fun headerValue() =
        if (schema.isNotBlank()) "${upperCaseBearer()} $bearerToken" else bearerToken

    private fun upperCaseBearer() =
        when (schema.lowercase(Locale.ROOT)) {
            "bearer" -> "Bearer"
            else -> schema
        }
}
