/*
 * Drives the registration screen through AppDriver against the test backend. Each test opens the
 * account form from the launch screen, fills it, and then checks two things: the text on screen,
 * and the backend's stored accounts, invitations and sessions. Client-side messages come first,
 * then refusals from the server, then success.
 */
package com.selrovex.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Create an account. */
@RunWith(RobolectricTestRunner::class)
class RegisterTest : AppTest() {
    /**
     * Waiting for the form heading means every caller starts on a drawn form rather than
     * mid-transition.
     */
    private fun registerScreen() = AppDriver(backend).launch().apply {
        click("New here? Create an account")
        waitFor("Create your account")
    }

    /**
     * Both password fields get the same strong value, so only the email and the invitation code
     * vary between tests.
     */
    private fun AppDriver.fill(email: String, invite: String) {
        type("Email", email)
        type("Password", "Sturdy#Pass2026")
        type("Confirm password", "Sturdy#Pass2026")
        type("Invitation code", invite)
    }

    @Test
    fun createAccountWithInvitationOpensVerification() {
        val app = registerScreen()
        // Submitting the untouched form must show the messages for email, password length and both
        // checkboxes together.
        app.click("Create account")
        listOf(
            "Enter your email address.",
            "Password must be at least 12 characters.",
            "You must accept the Terms of Service and Privacy Policy.",
            "You must acknowledge the Risk Disclosure Statement.",
        ).forEach { assertTrue(it, it in app.texts()) }

        // The leading space and capitals check that the email is trimmed and lowercased before it
        // is stored; the later lookup depends on that. The test expects this first code to be an
        // invitation that was already used.
        app.fill(" New.Person@Example.com", "SPENT-2025")
        app.click("I accept the Terms of Service and Privacy Policy.")
        app.click("I've read the Risk Disclosure Statement.")
        app.click("Create account")
        app.waitFor("That invitation has already been used.")

        // Only the code is changed here, so the other fields and ticked boxes must survive the
        // refused submit for the next one to succeed.
        app.type("Invitation code", "WELCOME-2026")
        app.click("Create account")
        app.waitFor("Let's verify it's you")
        assertEquals("pending", backend.account("new.person@example.com")!!.kycStatus)
        assertTrue(backend.invitation("WELCOME-2026")!!.used)
        // Registering also signs the new account in, so exactly one live session must exist for
        // it.
        assertEquals(1, backend.liveSessions("new.person@example.com").size)
    }

    @Test
    fun serverFieldErrorsShowOnTheirFieldAndSignInIsOneTapAway() {
        val app = registerScreen()
        app.fill("ada@example.com", "WELCOME-2026")
        app.click("I accept the Terms of Service and Privacy Policy.")
        app.click("I've read the Risk Disclosure Statement.")
        app.click("Create account")
        app.waitFor("An account with this email already exists.")
        // A refusal must leave the invitation unused; the stub checks field errors before it marks
        // an invitation used.
        assertTrue(!backend.invitation("WELCOME-2026")!!.used)

        app.click("Already have an account? Sign in")
        app.waitFor("New here? Create an account")
    }
}
