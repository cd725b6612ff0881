/*
 * Checks the home screen against the stub backend: what it shows, sign-out, and how failed and
 * expired loads behave. The failure tests sign in first so tokens stay in preferences. They then
 * turn biometric unlock off, so the next launch goes straight to loading home.
 */
package com.selrovex.app

import com.selrovex.app.session.SharedPrefsBiometricPreference
import com.selrovex.app.session.SharedPrefsTokenStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/** Home. */
@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {
    @Test
    fun homeShowsTheAccountAndSignOutEndsTheSession() {
        val app = signedIn("ada@example.com", "Analytical#Engine1", "Hi, Ada Lovelace")
        // Each label must appear somewhere among the screen's texts; the message names the missing
        // one.
        listOf("ada@example.com", "Verified", "2FA off", "Premium", "Active", "9.99 GBP", "Trialing", "—", "Coming soon")
            .forEach { assertTrue(it, it in app.texts()) }

        app.click("Sign out")
        app.waitFor("New here? Create an account")
        // Signing out ends only this app's mobile session on the backend and removes the stored
        // access token.
        assertEquals(listOf("web"), backend.liveSessions("ada@example.com").map { it.client })
        assertNull(SharedPrefsTokenStore(context).accessToken())
    }

    @Test
    fun failedLoadShowsItsMessageAndTryAgainLoadsAgain() {
        signedIn("ada@example.com", "Analytical#Engine1", "Hi, Ada Lovelace")
        SharedPrefsBiometricPreference(context).setEnabled(false)
        // A loopback socket that accepts and closes each connection at once, so every home request
        // fails at the transport level. Counting accepts shows whether Try again really sends a
        // new request.
        ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { broken ->
            val connections = AtomicInteger()
            thread(isDaemon = true) {
                // accept throws once use closes the socket, and runCatching ends the thread
                // quietly.
                runCatching { while (true) broken.accept().close().also { connections.incrementAndGet() } }
            }
            // This launch reuses the stored tokens but points at the broken socket.
            val app = AppDriver(backend, "http://127.0.0.1:${broken.localPort}/").launch()
            app.waitFor("We couldn't load your details. Pull down to try again.")
            val before = connections.get()
            app.click("Try again")
            app.waitUntil("another load") { connections.get() > before }
        }
    }

    @Test
    fun expiredSessionOnHomeLoadGoesBackToSignIn() {
        signedIn("ada@example.com", "Analytical#Engine1", "Hi, Ada Lovelace")
        SharedPrefsBiometricPreference(context).setEnabled(false)
        // Revoking every session makes both stored tokens useless, so the launch's home load fails
        // and the app must clear them.
        backend.liveSessions("ada@example.com").forEach { it.revoked = true }
        val app = AppDriver(backend).launch()
        app.waitFor("New here? Create an account")
        assertNull(SharedPrefsTokenStore(context).refreshToken())
    }
}
