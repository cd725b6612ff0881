/*
 * Wraps androidx.biometric's callback prompt in a suspend call. It checks capability first, then
 * suspends until the callback resumes with SUCCESS or FAILED. If the coroutine is cancelled, the
 * on-screen prompt is cancelled too.
 */
package com.selrovex.app.session

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * [BiometricAuthenticator] on androidx.biometric: the device's prompt over [activity].
 * A single unrecognised attempt keeps the prompt open; an error or cancel ends it as FAILED.
 */
class BiometricPromptAuthenticator(private val activity: FragmentActivity) : BiometricAuthenticator {

    override suspend fun authenticate(): BiometricOutcome {
        // BIOMETRIC_WEAK matches the prompt's allowed authenticators below, so a device that
        // passes this check can show that prompt. With no hardware or nothing enrolled, the result
        // is UNAVAILABLE and no prompt is shown.
        if (BiometricManager.from(activity).canAuthenticate(BIOMETRIC_WEAK) != BiometricManager.BIOMETRIC_SUCCESS) {
            return BiometricOutcome.UNAVAILABLE
        }
        return suspendCancellableCoroutine { continuation ->
            val callback = object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    // isActive guards each resume, because a continuation may be resumed only once
                    // and a callback can arrive after cancellation.
                    if (continuation.isActive) continuation.resume(BiometricOutcome.SUCCESS)
                }

                // Covers cancel, the negative button and lockout alike; errString is dropped.
                // onAuthenticationFailed is not overridden, so an unrecognised attempt only leaves
                // the prompt open.
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    if (continuation.isActive) continuation.resume(BiometricOutcome.FAILED)
                }
            }
            // The main executor delivers the callbacks on the main thread.
            val prompt = BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback)
            prompt.authenticate(
                BiometricPrompt.PromptInfo.Builder()
                    .setTitle("Unlock One World")
                    .setNegativeButtonText("Cancel")
                    .setAllowedAuthenticators(BIOMETRIC_WEAK)
                    .build(),
            )
            // Cancelling the coroutine, for example when lifecycleScope ends, dismisses the prompt
            // on screen.
            continuation.invokeOnCancellation { prompt.cancelAuthentication() }
        }
    }
}
