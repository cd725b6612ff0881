package com.selrovex.network

/**
 * Almacén de los tokens de sesión.
 */
interface TokenStore {
    /** Access token actual. */
    fun accessToken(): String

    /** Refresh token actual. */
    fun refreshToken(): String

    /** Persiste el par nuevo de tokens. */
    fun updateTokens(accessToken: String, refreshToken: String)

    /** Limpia la sesión. */
    fun clear()
}
