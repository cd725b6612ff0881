package com.selrovex.app.session

/** How a biometric prompt ended. UNAVAILABLE means the device has nothing to prompt with. */
enum class BiometricOutcome {
    SUCCESS,
    FAILED,
    UNAVAILABLE,
}
