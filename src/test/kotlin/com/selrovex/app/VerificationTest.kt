/*
 * Runs identity verification end to end under Robolectric. The test signs in to the verification
 * prompt, submits personal details, and steps through two hosted web pages. It then reaches either
 * the biometric-unlock offer or the rejection screen. The backend approves when the submitted date
 * of birth is at least ADULT_AGE years back, and it answers submitted to the first status read
 * before deciding. Unlock tests read the result back from SharedPrefsBiometricPreference, and one
 * test drives IdentityCaptureHost directly to show that a second present cancels the first.
 */
package com.selrovex.app

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.biometric.BiometricPrompt
import com.selrovex.app.session.CaptureOutcome
import com.selrovex.app.session.CaptureTask
import com.selrovex.app.session.IdentityCaptureHost
import com.selrovex.app.session.SharedPrefsBiometricPreference
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt

/** Verify identity, then the offer of biometric unlock. */
@RunWith(RobolectricTestRunner::class)
class VerificationTest : AppTest() {
    /**
     * A getter, so each access builds a new SharedPrefsBiometricPreference over context instead of
     * keeping one instance.
     */
    private val preference get() = SharedPrefsBiometricPreference(context)

    /**
     * Signs in until the verification prompt shows, then opens the details form.
     */
    private fun detailsOf(email: String, password: String) =
        signedIn(email, password, "Let's verify it's you").apply {
            click("Start verification")
            waitFor("Your details")
        }

    /**
     * Fills every field the backend validates and picks one option in each of the three choice
     * groups. Nationality and country are typed in lower case, so the app must upper-case them:
     * the stub accepts only [A-Z]{2}.
     */
    private fun AppDriver.submitDetails(dateOfBirth: String) {
        type("First name", "Mary")
        type("Last name", "Somerville")
        type("Date of birth", dateOfBirth)
        type("Nationality", "gb")
        type("Address line 1", "1 Burntisland Road")
        type("City or town", "Jedburgh")
        type("Postcode", "TD8 6AA")
        type("Country", "gb")
        click("Salaried")
        click("Salary")
        click("Investment")
        click("Continue")
    }

    /**
     * Works through both hosted pages (the provider's link, then the identity check) and gives the
     * URL that each page's WebView loaded.
     */
    private fun AppDriver.finishHostedPages() = List(2) {
        // Each page is awaited before its WebView is read, so the URL taken is the page just shown
        // and not the one before.
        waitFor("I've finished this step")
        // Finds the first WebView in the window's view tree and reads the URL Robolectric's shadow
        // recorded as its last load.
        val url = shadowOf(webView(activity.window.decorView)!!).lastLoadedUrl
        click("I've finished this step")
        url
    }

    /**
     * Depth-first search. A WebView matches itself, a ViewGroup checks its children in order, and
     * any other view gives null.
     */
    private fun webView(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }

    /**
     * An adult date of birth makes the backend approve, so after the two hosted pages the app
     * lands on the unlock offer.
     */
    private fun offerScreen() = detailsOf("mary@example.com", "Difference#Engine2").apply {
        submitDetails("1980-02-29")
        finishHostedPages()
        waitFor("You're all set")
    }

    @Test
    fun verifiedApplicantIsOfferedBiometricUnlock() {
        val app = detailsOf("mary@example.com", "Difference#Engine2")
        // Continue on the blank form shows client-side errors before anything is sent.
        app.click("Continue")
        assertTrue("Enter your first name." in app.texts())
        assertTrue("Enter your date of birth as YYYY-MM-DD." in app.texts())

        app.submitDetails("1980-02-29")
        val pages = app.finishHostedPages()
        // The status screen shows first because kycStart resets the read count: the first status
        // read answers submitted, and the decision comes from the second read on.
        app.waitFor("We're checking your details")
        app.waitFor("You're all set")
        val account = backend.account("mary@example.com")!!
        // The first page is the details step's link, built from the customer id cus- plus the
        // account id. The second is the check session, whose id is a random token and so never
        // starts with cus-.
        assertEquals("${backend.baseUrl}verify/cus-${account.id}", pages[0])
        assertTrue(pages[1], Regex(Regex.escape(backend.baseUrl) + "verify/(?!cus-).+").matches(pages[1]))
        assertEquals("verified", account.kycStatus)
        // The lower-case gb typed on the form must arrive upper-cased, and with the exposure
        // question left alone the request carries NOT_PEP.
        assertEquals("GB", account.customer!!.countryCode)
        assertEquals("NOT_PEP", account.customer!!.pepStatus)
    }

    @Test
    fun rejectedApplicantCanContactSupportOrTryAgain() {
        val app = detailsOf("mary@example.com", "Difference#Engine2")
        // This date of birth is fewer than ADULT_AGE years back, so the backend's decide returns
        // failed.
        app.submitDetails("2015-06-01")
        app.finishHostedPages()
        app.waitFor("We couldn't verify your identity")

        app.click("Contact support")
        // Robolectric records started activities instead of launching them; the next one must be a
        // SENDTO mail intent to support.
        val email = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("mailto:support@helpdesk.example", email.dataString)

        // Try again returns to the details form rather than back to sign-in.
        app.click("Try again")
        app.waitFor("Your details")
    }

    @Test
    fun cancelledCaptureReturnsToDetailsAndSdkCaptureIsReportedUnavailable() {
        // The test expects this account to take the SDK route, which the app reports as not
        // available after the link page.
        val app = detailsOf("alan@example.com", "Enigma#Bombe1939")
        app.submitDetails("1912-06-23")
        app.waitFor("I've finished this step")
        // Dismissing the first hosted page cancels the capture and returns to the details form
        // with its resume message.
        app.click("Not now")
        app.waitFor("Verification wasn't finished. You can pick up where you left off.")

        app.submitDetails("1912-06-23")
        app.waitFor("I've finished this step")
        app.click("I've finished this step")
        app.waitFor("Document check not available yet")
        app.click("Continue")
        // Only the start of the warning text is fixed, so the wait uses a prefix check instead of
        // waitFor.
        app.waitUntil("the capture warning") { app.texts().any { it.startsWith("Heads-up: document capture") } }

        // Leaving the status step stops the poll: home shows, and the check is still undecided.
        app.click("I'll do this later")
        app.waitFor("My subscriptions")
        // Repeated idle passes give a running poll the chance to read status. The stub turns
        // submitted into a decision from the second read after submit, so a status still at
        // submitted means polling did not carry on.
        repeat(80) { app.idle() }
        assertTrue("My subscriptions" in app.texts())
        assertEquals("submitted", backend.account("alan@example.com")!!.kycStatus)
    }

    @Test
    fun aNewCaptureCancelsTheOneItReplaces() {
        val host = IdentityCaptureHost()
        runBlocking {
            // UNDISPATCHED runs each coroutine straight into present, so the second call arrives
            // while the first is still waiting.
            val first = launch(start = CoroutineStart.UNDISPATCHED) { host.present(CaptureTask.HostedWeb("${backend.baseUrl}verify/a")) }
            val second = async(start = CoroutineStart.UNDISPATCHED) { host.present(CaptureTask.SumsubSdk("token", null)) }
            // Hands the single runBlocking thread to the other coroutines once before the checks
            // run.
            yield()
            assertTrue(first.isCancelled)
            assertEquals(CaptureTask.SumsubSdk("token", null), host.active.value)
            // finish resolves the active task, so the second present returns COMPLETED.
            host.finish(CaptureOutcome.COMPLETED)
            assertEquals(CaptureOutcome.COMPLETED, second.await())
        }
    }

    @Test
    fun turningOnUnlockNeedsASuccessfulPrompt() {
        val app = offerScreen()
        app.click("Turn on unlock")
        // A cancelled prompt must leave unlock off and show the retry message; only the later
        // success turns it on.
        app.answerPrompt { ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_CANCELED, "Canceled") }
        app.waitFor("Couldn't verify it's you. Try again, or skip for now.")
        app.click("Turn on unlock")
        app.answerPrompt { ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully() }
        app.waitFor("Hi, Mary Somerville")
        assertTrue(preference.isEnabled())
    }

    @Test
    fun notNowLeavesUnlockOff() {
        val app = offerScreen()
        app.click("Not now")
        app.waitFor("Hi, Mary Somerville")
        // Skipping the offer must leave the preference off.
        assertFalse(preference.isEnabled())
    }
}
