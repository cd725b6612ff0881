package com.selrovex.app.ui

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.selrovex.app.session.CaptureOutcome
import com.selrovex.app.session.CaptureTask
import com.selrovex.app.ui.theme.OWPalette
import com.selrovex.tokens.OWTokens

/**
 * The surface a [CaptureTask] renders into.
 *
 * For [CaptureTask.HostedWeb] the hosted web page is loaded in an [AndroidView] `WebView`.
 * For [CaptureTask.SumsubSdk] an explicit [SumsubCaptureUnavailable] surface is shown
 * instead: the user is told the step was not completed.
 *
 * A [CaptureOutcome] is produced only from a user interaction on one of these surfaces.
 */
@Composable
fun IdentityCaptureOverlay(
    task: CaptureTask,
    onFinish: (CaptureOutcome) -> Unit,
    dark: Boolean = isSystemInDarkTheme(),
) {

    // Each task gets a surface of its own, so the next hosted page gets a new WebView that loads it.
    key(task) {
        when (task) {
            is CaptureTask.HostedWeb -> HostedWebCapture(task.url, onFinish, dark)
            is CaptureTask.SumsubSdk -> SumsubCaptureUnavailable(onFinish, dark)
        }
    }
}

/** Hosted web capture: the page in a `WebView`, with buttons to finish or leave the step. */
@Composable
private fun HostedWebCapture(url: String, onFinish: (CaptureOutcome) -> Unit, dark: Boolean) {
    val palette = OWPalette.forDark(dark)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(palette.background),
        verticalArrangement = Arrangement.Top,
    ) {
        // The factory runs only when the view is first created, so the page loads once; a new
        // task's url reaches a new view through the key in IdentityCaptureOverlay.
        AndroidView(
            modifier = Modifier
                .fillMaxSize()
                .weight(FULL_WEIGHT),
            factory = { ctx ->
                WebView(ctx).apply {
                    // With a WebViewClient set, links the page follows load inside this WebView
                    // rather than being handed to another app.
                    webViewClient = WebViewClient()
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    loadUrl(url)
                }
            },
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(OWTokens.Space.lg),
            verticalArrangement = Arrangement.spacedBy(OWTokens.Space.sm),
        ) {
            // COMPLETED is reported on the user's word alone; nothing here reads the page's state.
            PrimaryButton(
                text = "I've finished this step",
                onClick = { onFinish(CaptureOutcome.COMPLETED) },
            )
            // Leaving reports CANCELLED, kept apart from UNAVAILABLE, which only the Sumsub
            // surface sends.
            TextButton(
                modifier = Modifier.fillMaxWidth(),
                onClick = { onFinish(CaptureOutcome.CANCELLED) },
            ) { Text("Not now") }
        }
    }
}

/**
 * Shown when the task asks for the Sumsub SDK capture, which this build does not
 * offer. The user is told the step was not completed and nothing has been
 * approved or rejected.
 */
@Composable
private fun SumsubCaptureUnavailable(onFinish: (CaptureOutcome) -> Unit, dark: Boolean) {
    val palette = OWPalette.forDark(dark)
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(palette.background),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .widthIn(max = CARD_MAX_WIDTH.dp)
                .padding(OWTokens.Space.xl),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(OWTokens.Space.lg),
        ) {
            Text(
                "Document check not available yet",
                color = palette.textPrimary,
                fontSize = OWTokens.FontSize.title.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
            Text(
                "Photographing your ID isn't switched on in this build, so this step can't be completed here yet. Nothing has been approved or rejected.",
                color = palette.textSecondary,
                fontSize = OWTokens.FontSize.body.sp,
                textAlign = TextAlign.Center,
            )
            // UNAVAILABLE is the only outcome this surface can report, so a Sumsub task never
            // yields COMPLETED.
            PrimaryButton(
                text = "Continue",
                onClick = { onFinish(CaptureOutcome.UNAVAILABLE) },
            )
        }
    }
}

/**
 * Cap in dp on the card's width, so the text lines stay short on wide screens.
 */
private const val CARD_MAX_WIDTH = 360
private const val FULL_WEIGHT = 1f
