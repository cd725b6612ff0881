package com.selrovex.app

import android.app.Application
import com.selrovex.stub.StubBackend
import org.junit.After
import org.robolectric.RuntimeEnvironment

/** A test of the app against a fresh backend replacement; it ends what it launched. */
abstract class AppTest {
    protected val backend = StubBackend()
    protected val context: Application get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        AppDriver.finishAll()
        backend.close()
    }

    /** Launches the app, signs in through the screen and waits for [landing]. */
    protected fun signedIn(email: String, password: String, landing: String): AppDriver =
        AppDriver(backend).launch().apply {
            signIn(email, password)
            waitFor(landing)
        }
}
