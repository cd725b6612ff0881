package com.selrovex.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Injects `X-KV-Client: mobile` on every request and attaches the current access token,
 * when one is present.
 */
internal class AuthInterceptor(private val tokenStore: TokenStore) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // The token is read on every request, so a refreshed token applies at once. header()
        // replaces earlier values, and a null token sends no Authorization.
        val request = chain.request().newBuilder()
            .header("X-KV-Client", "mobile")
            .apply { tokenStore.accessToken()?.let { header("Authorization", "Bearer $it") } }
            .build()
        return chain.proceed(request)
    }
}
