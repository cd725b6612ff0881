/*
 * Covers routing at launch, password and two-factor sign-in, and biometric unlock against the stub
 * backend. Routing depends on two stored values: the tokens and the biometric flag. Tests set
 * these directly through the same SharedPreferences classes the app uses, and relaunch with a new
 * AppDriver to see the effect. Biometric prompts are answered through Robolectric's
 * ShadowBiometricPrompt. Two-factor codes come from the same secret the stub account uses,
 * computed at the moment they are typed.
 */
package com.selrovex.app

import android.hardware.biometrics.BiometricManager
import androidx.biometric.BiometricPrompt
import com.selrovex.app.session.SharedPrefsBiometricPreference
import com.selrovex.app.session.SharedPrefsTokenStore
import com.selrovex.stub.StubBackend
import com.selrovex.stub.Totp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import java.time.Instant

/** Launch and route, sign in, two-factor sign-in and biometric unlock. */
@RunWith(RobolectricTestRunner::class)
class LaunchAndSignInTest : AppTest() {
    @Test
    fun launchRoutesByStoredSessionAndBiometricFlag() {
        // No tokens are stored yet, so the first launch shows the sign-in screen.
        val first = AppDriver(backend).launch()
        assertTrue(first.texts().toString(), "New here? Create an account" in first.texts())
        first.signIn("ada@example.com", "Analytical#Engine1")
        first.waitFor("Hi, Ada Lovelace")

        // The tokens survive a restart; with biometric unlock on (the default) the app locks.
        val locked = AppDriver(backend).launch()
        locked.waitFor("Welcome back")
        assertTrue("Hi, Ada Lovelace" !in locked.texts())

        SharedPrefsBiometricPreference(context).setEnabled(false)
        // With the flag off, stored tokens lead straight to home without the lock.
        AppDriver(backend).launch().waitFor("Hi, Ada Lovelace")
    }

    @Test
    fun signInRoutesToVerificationAndReportsWrongCredentialsAndUnreachableServer() {
        val app = AppDriver(backend).launch()
        app.signIn("ada@example.com", "wrong-password")
        app.waitFor("That email or password wasn't right.")

        // The mixed case and trailing space test that the email is normalised. This account is
        // expected to land on verification with one new mobile session.
        app.signIn("Alan@Example.com ", "Enigma#Bombe1939")
        app.waitFor("Let's verify it's you")
        assertEquals(listOf("mobile"), backend.liveSessions("alan@example.com").map { it.client })

        // A backend closed before use leaves a base URL where nothing listens, so sign-in cannot
        // connect.
        val down = StubBackend().also { it.close() }
        // Removes the tokens from the earlier sign-in, so this launch shows sign-in instead of the
        // lock.
        SharedPrefsTokenStore(context).clear()
        AppDriver(down).launch().apply {
            signIn("ada@example.com", "Analytical#Engine1")
            waitFor("Couldn't connect. Check your connection and try again.")
        }
    }

    @Test
    fun twoFactorSignIn() {
        val app = AppDriver(backend).launch()
        app.signIn("grace@example.com", "Compiler#Cobol59")
        app.waitFor("Two-factor code")
        // Picks a code that differs from the current one: 000000, unless that is current, in which
        // case 111111.
        app.type("6-digit code", "000000".takeUnless { it == currentCode() } ?: "111111")
        app.click("Verify")
        app.waitFor("That code wasn't right. Check your authenticator and try again.")

        app.click("Back")
        app.waitFor("Sign in")
        app.signIn("grace@example.com", "Compiler#Cobol59")
        app.waitFor("Two-factor code")
        app.type("6-digit code", currentCode())
        app.click("Verify")
        app.waitFor("Hi, Grace Hopper")
        assertTrue("2FA on" in app.texts())
    }

    @Test
    fun tooManyWrongCodesShowTheRateLimitMessage() {
        val app = AppDriver(backend).launch()
        app.signIn("grace@example.com", "Compiler#Cobol59")
        app.waitFor("Two-factor code")
        val wrong = if (currentCode() == "123456") "654321" else "123456"
        // Each wrong code is awaited until the backend counts it and Verify is back, so attempts
        // don't overlap. After MAX_TOTP_FAILURES, even the right code gets the rate-limit message.
        repeat(StubBackend.MAX_TOTP_FAILURES) {
            app.type("6-digit code", wrong)
            app.click("Verify")
            app.waitUntil("the wrong-code answer") {
                backend.account("grace@example.com")!!.totpFailures == it + 1 && "Verify" in app.texts()
            }
        }
        app.type("6-digit code", currentCode())
        app.click("Verify")
        app.waitFor("Too many attempts. Wait a few minutes, then try again.")
    }

    @Test
    fun unlockWithBiometrics() {
        signedIn("ada@example.com", "Analytical#Engine1", "Hi, Ada Lovelace")

        // Failure shows its message; the prompt on entry then succeeds on retry.
        val app = AppDriver(backend).launch()
        app.waitFor("Welcome back")
        // Lockout arrives through onAuthenticationError, which the authenticator reports as
        // FAILED.
        app.answerPrompt { ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_LOCKOUT, "Too many attempts") }
        app.waitFor("Couldn't verify it's you. Try again, or sign in with your password.")
        // Unlock shows a new prompt; this one succeeds.
        app.click("Unlock")
        app.answerPrompt { ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully() }
        app.waitFor("Hi, Ada Lovelace")

        // "Use password instead" clears the session.
        val fallback = AppDriver(backend).launch()
        fallback.waitFor("Use password instead")
        fallback.click("Use password instead")
        fallback.waitFor("New here? Create an account")
        // Use password instead also removes the stored access token.
        assertNull(SharedPrefsTokenStore(context).accessToken())
    }

    @Test
    fun unlockWithoutBiometricHardwareFallsBackToSignIn() {
        signedIn("ada@example.com", "Analytical#Engine1", "Hi, Ada Lovelace")
        // The shadow makes canAuthenticate fail, so the authenticator returns UNAVAILABLE without
        // a prompt. The app then drops the tokens and shows sign-in.
        Shadow.extract<ShadowBiometricManager>(context.getSystemService(BiometricManager::class.java))
            .setCanAuthenticate(false)
        val app = AppDriver(backend).launch()
        app.waitFor("New here? Create an account")
        assertNull(SharedPrefsTokenStore(context).refreshToken())
    }

    /**
     * Computed at each call from the shared secret, so it matches the backend only if it is used
     * straight away.
     */
    private fun currentCode() = Totp.code("JBSWY3DPEHPK3PXP", Instant.now())
}
