package com.selrovex.app

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.selrovex.stub.StubBackend
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Starts [MainActivity] pointed at [backend] and acts on its Compose screen through the semantics
 * tree, as a person would (compose's ui-test artifacts are not served).
 */
class AppDriver(val backend: StubBackend, private val baseUrl: String = backend.baseUrl) {
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    fun launch(): AppDriver = apply {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_BASE_URL, baseUrl)
        // Frames come only as the clock advances, so a spinner's endless animation can't hold idle().
        ShadowChoreographer.setPaused(true)
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        launched += controller
        idle()
    }

    /** Runs what is due on the main looper, advancing its clock so frames and delays run. */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** Idles until [condition] holds, letting calls to the backend complete on their threads. */
    fun waitUntil(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("Timed out waiting for $what; the screen shows ${texts()}")
    }

    fun waitFor(text: String) = waitUntil("\"$text\"") { text in texts() }

    @OptIn(ExperimentalComposeUiApi::class)
    fun nodes(): List<SemanticsNode> {
        val windows = listOf(activity.window.decorView) +
            ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
        return windows.mapNotNull { root(it) }.flatMap {
            it.measureAndLayoutForTest()
            it.semanticsOwner.unmergedRootSemanticsNode.all()
        }
    }

    fun texts(): List<String> = nodes().flatMap { it.labels() }

    /** Clicks the first (or [last]) node showing [text], through its nearest clickable ancestor. */
    fun click(text: String, last: Boolean = false, prefix: Boolean = false) {
        val matches = nodes().filter { n -> n.labels().any { if (prefix) it.startsWith(text) else it == text } }
        var node: SemanticsNode? = (if (last) matches.lastOrNull() else matches.firstOrNull())
            ?: throw AssertionError("No \"$text\" to click; the screen shows ${texts()}")
        while (node != null && SemanticsActions.OnClick !in node.config) node = node.parent
        val action = node?.config?.get(SemanticsActions.OnClick)?.action ?: throw AssertionError("\"$text\" is not clickable")
        action()
        idle()
    }

    fun isEnabled(text: String): Boolean {
        var node = nodes().firstOrNull { text in it.labels() }
        while (node != null && SemanticsActions.OnClick !in node.config) node = node.parent
        return node != null && SemanticsProperties.Disabled !in node.config
    }

    /** Types [value] into the text field labelled [label]. */
    fun type(label: String, value: String) {
        val field = nodes().firstOrNull { n -> SemanticsActions.SetText in n.config && n.all().any { label in it.labels() } }
            ?: throw AssertionError("No field \"$label\"; the screen shows ${texts()}")
        field.config[SemanticsActions.SetText].action!!(AnnotatedString(value))
        idle()
    }

    /** Waits for the biometric prompt, answers it through Robolectric's shadow and idles. */
    fun answerPrompt(answer: () -> Unit) {
        waitUntil("the biometric prompt") { ShadowBiometricPrompt.getCurrentPrompt() != null }
        answer()
        idle()
    }

    fun signIn(email: String, password: String) {
        type("Email", email)
        type("Password", password)
        click("Sign in", last = true)
    }

    companion object {
        private val launched = mutableListOf<ActivityController<MainActivity>>()

        /**
         * Ends every activity a test launched and runs the last frame they asked for, so that the
         * main thread's Choreographer has no frame pending when the next test starts.
         */
        fun finishAll() {
            launched.forEach { it.pause().stop().destroy() }
            launched.clear()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    private fun root(view: View): ViewRootForTest? {
        if (view is ViewRootForTest) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) root(view.getChildAt(i))?.let { return it }
        return null
    }

    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

    private fun SemanticsNode.labels(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
}
