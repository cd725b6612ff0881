/*
 * Keeps both tokens in one private preferences file, so a new activity instance finds the session
 * the last one stored.
 */
package com.selrovex.app.session

import android.content.Context
import android.content.SharedPreferences
import com.selrovex.network.TokenStore

/**
 * [TokenStore] backed by SharedPreferences, so the session survives a restart of the activity.
 */
class SharedPrefsTokenStore(context: Context) : TokenStore {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("selrovex.tokens", Context.MODE_PRIVATE)

    override fun accessToken(): String? = prefs.getString(KEY_ACCESS, null)

    override fun refreshToken(): String? = prefs.getString(KEY_REFRESH, null)

    override fun updateTokens(accessToken: String, refreshToken: String) {
        // Both tokens are written in one edit, so a reader never sees a new access token next to
        // an old refresh token. apply() updates memory at once and writes to disk later.
        prefs.edit().putString(KEY_ACCESS, accessToken).putString(KEY_REFRESH, refreshToken).apply()
    }

    override fun clear() {
        // Removes every key in this file, not only the two tokens.
        prefs.edit().clear().apply()
    }

    private companion object {
        const val KEY_ACCESS = "access_token"
        const val KEY_REFRESH = "refresh_token"
    }
}
