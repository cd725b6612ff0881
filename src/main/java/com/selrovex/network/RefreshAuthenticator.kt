package com.selrovex.network

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * On a 401, swaps the stored refresh token for a new pair through [refresher] once, stores it and
 * retries with the new access token. Gives up (null, leaving the 401) with no refresh token, a
 * refused refresh, or a request that was already retried.
 */
internal class RefreshAuthenticator(
    private val tokenStore: TokenStore,
    private val refresher: TokenRefresher,
) : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        if (response.priorResponse != null) return null
        val refreshToken = tokenStore.refreshToken() ?: return null
        val pair = refresher.refresh(refreshToken) ?: return null
        tokenStore.updateTokens(pair.accessToken, pair.refreshToken)
        return response.request.newBuilder()
            .header("Authorization", "Bearer ${pair.accessToken}")
            .build()
    }
}
