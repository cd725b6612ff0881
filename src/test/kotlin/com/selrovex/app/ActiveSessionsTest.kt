/*
 * Drives the sessions screen end to end against the stub backend. Each test signs in, opens the
 * list and checks both the screen and the backend's live sessions. The account starts with a web
 * session, and sign-in adds the app's own mobile one.
 */
package com.selrovex.app

import com.selrovex.app.ui.AppStrings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Where you're signed in. */
@RunWith(RobolectricTestRunner::class)
class ActiveSessionsTest : AppTest() {
    private val ada = "ada@example.com"

    private fun sessionsScreen() = signedIn(ada, "Analytical#Engine1", "Hi, Ada Lovelace").apply {
        click("Where you're signed in")
        // Waiting for the "Web" row confirms the list has loaded, not just that the screen has
        // opened.
        waitFor("Web")
    }

    private fun AppDriver.signOutWebSession() {
        click("Sign out Web", prefix = true)
        waitFor(CONFIRM_TITLE)
        // An exact "Sign out" can match more than one node. AppDriver.nodes lists dialog windows
        // after the activity's window, so the last match is the dialog's confirm button.
        click("Sign out", last = true)
    }

    @Test
    fun listsSessionsAndSignsOneOutAfterConfirming() {
        val app = sessionsScreen()
        assertTrue("Mobile app" in app.texts())
        assertTrue(app.texts().any { it.startsWith("Signed in ") } && app.texts().any { it.startsWith("Expires ") })

        app.click("Sign out Web", prefix = true)
        app.waitFor(CONFIRM_TITLE)
        // Cancelling the dialog must leave both sessions live on the backend.
        app.click("Keep signed in")
        app.waitUntil("the dialog to close") { CONFIRM_TITLE !in app.texts() }
        assertEquals(2, backend.liveSessions(ada).size)

        app.signOutWebSession()
        app.waitUntil("the row to go") { "Web" !in app.texts() }
        // Only the app's own mobile session should remain after the web one is signed out.
        assertEquals(listOf("mobile"), backend.liveSessions(ada).map { it.client })

        app.click("Close")
        app.waitFor("Hi, Ada Lovelace")
        app.click("Where you're signed in")
        app.waitFor("Mobile app")
        // Back must return home just as Close does.
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.waitFor("Hi, Ada Lovelace")
    }

    @Test
    fun sessionAlreadyGoneReloadsQuietlyAndAFailedSignOutKeepsTheRow() {
        val app = sessionsScreen()
        // The web session is revoked on the backend without the screen knowing, so the sign-out
        // finds it already gone. The screen must reload without showing the error.
        backend.liveSessions(ada).first { it.client == "web" }.revoked = true
        app.signOutWebSession()
        app.waitUntil("the quiet reload") { "Web" !in app.texts() }
        assertTrue(SIGN_OUT_ERROR !in app.texts())

        // With the backend closed, the request fails outright, and the row must stay.
        backend.close()
        app.click("Sign out Mobile app", prefix = true)
        app.waitFor(CONFIRM_TITLE)
        app.click("Sign out", last = true)
        app.waitFor(SIGN_OUT_ERROR)
        assertTrue("Mobile app" in app.texts())
    }

    @Test
    fun failedLoadOffersTryAgain() {
        val app = signedIn(ada, "Analytical#Engine1", "Hi, Ada Lovelace")
        // Closing the backend before the screen opens makes its first load fail.
        backend.close()
        app.click("Where you're signed in")
        app.waitFor("We couldn't load where you're signed in. Check your connection and try again.")
        assertTrue("Try again" in app.texts())
    }

    @Test
    fun expiredSessionGoesBackToSignIn() {
        val app = sessionsScreen()
        // Revoking the app's own session makes the next sign-out attempt end on the sign-in screen
        // instead of an inline error.
        backend.liveSessions(ada).first { it.client == "mobile" }.revoked = true
        app.signOutWebSession()
        app.waitFor("New here? Create an account")
    }

    private companion object {
        const val CONFIRM_TITLE = AppStrings.activeSessionsSignOutTitle
        const val SIGN_OUT_ERROR = "We couldn't sign that device out. Try again in a moment."
    }
}
