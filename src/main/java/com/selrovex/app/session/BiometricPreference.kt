package com.selrovex.app.session

/** The advisory "unlock with biometrics" flag. */
interface BiometricPreference {
    fun isEnabled(): Boolean

    fun setEnabled(enabled: Boolean)
}
