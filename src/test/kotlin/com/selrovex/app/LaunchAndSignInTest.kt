package com.selrovex.app

import com.selrovex.stub.StubBackend
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchAndSignInTest {
    private val backend = StubBackend()

    @After
    fun tearDown() = backend.close()

    @Test
    fun signInWithSeededAccountReachesHome() {
        val app = AppDriver(backend).launch()
        app.waitFor("Sign in")
        app.signIn("ada@example.com", "Analytical#Engine1")
        app.waitFor("Hi, Ada Lovelace")
        assertTrue(app.texts().toString(), "9.99 GBP" in app.texts())
    }
}
