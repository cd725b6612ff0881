/*
 * Stores the biometric-unlock setting as one boolean in a private preferences file.
 */
package com.selrovex.app.session

import android.content.Context
import android.content.SharedPreferences

/**
 * [BiometricPreference] backed by a simple SharedPreferences flag.
 */
class SharedPrefsBiometricPreference(context: Context) : BiometricPreference {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("selrovex.session", Context.MODE_PRIVATE)

    /**
     * An unset flag reads as true, so biometrics count as on until setEnabled(false) is called.
     */
    override fun isEnabled(): Boolean = prefs.getBoolean(KEY, true)

    override fun setEnabled(enabled: Boolean) {
        // apply saves in the background, but later reads see the new value at once.
        prefs.edit().putBoolean(KEY, enabled).apply()
    }

    private companion object {
        const val KEY = "biometric_unlock_enabled"
    }
}
