package com.selrovex.app.session

/** Shows the device's biometric prompt and suspends until it is answered. */
interface BiometricAuthenticator {
    suspend fun authenticate(): BiometricOutcome
}
