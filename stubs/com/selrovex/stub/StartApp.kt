// Start runner (stubs/): does the host's part of starting the app here, and no more; it is not a
// test of the app. It starts the backend replacement (StubBackend) on this machine, launches
// MainActivity under Robolectric pointed at it, prints what the first screen shows and saves a PNG
// of it to target/start-screen.png. Given -Dstart.email and -Dstart.password, it then signs in
// through the screen and prints and saves the screen that follows.
package com.selrovex.stub

import android.graphics.Bitmap
import android.graphics.Canvas
import com.selrovex.app.AppDriver
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        StubBackend().use { backend ->
            val app = AppDriver(backend).launch()
            show(app, "start-screen")
            val email = System.getProperty("start.email") ?: return
            app.signIn(email, System.getProperty("start.password").orEmpty())
            app.waitUntil("the next screen") { "Sign in" !in app.texts() || app.texts().any { it.contains("wasn't right") } }
            show(app, "after-sign-in")
        }
    }

    private fun show(app: AppDriver, name: String) {
        println("== $name (backend at ${app.backend.baseUrl}) ==")
        app.texts().forEach { println("  $it") }
        val view = app.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  (saved target/$name.png)")
    }
}
