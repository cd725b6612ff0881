package com.selrovex.network

/**
 * Almacén de los tokens de sesión.
 */
interface TokenStore {
    /** Access token actual, o null sin sesión. */
    fun accessToken(): String?

    /** Refresh token actual, o null sin sesión. */
    fun refreshToken(): String?

    /** Persiste el par nuevo de tokens. */
    fun updateTokens(accessToken: String, refreshToken: String)

    /** Limpia la sesión. */
    fun clear()
}
