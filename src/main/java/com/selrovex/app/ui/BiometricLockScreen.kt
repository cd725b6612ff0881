/*
 * Draws a full-screen, theme-aware lock gate and connects it to session logic. Data flows one way:
 * SessionUiState supplies the busy flag and error text to the stateless content, and user taps
 * flow back as calls to SessionController's unlock or usePasswordInstead. All visible state lives
 * in the controller, so this screen holds none of its own.
 */
package com.selrovex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrovex.app.session.SessionController
import com.selrovex.app.session.SessionUiState
import com.selrovex.app.ui.theme.OWPalette
import com.selrovex.tokens.OWTokens

/**
 * `BiometricLockScreen`: the lock gate. It renders only the app wordmark, a short greeting and
 * a single primary "Unlock" CTA, plus a fallback to password. On mount it prompts once
 * automatically; if that fails it lets the user retry or fall back to password.
 *
 * The [BiometricLockContent] leaf takes plain values + callbacks;
 * [BiometricLockScreen] wires it to the [SessionController] and fires the prompt on mount.
 */
@Composable
fun BiometricLockContent(
    busy: Boolean,
    errorMessage: String?,
    onUnlock: () -> Unit,
    onUsePassword: () -> Unit,
    darkTheme: Boolean = isSystemInDarkTheme(),
) {
    // Colors come from the darkTheme flag, which defaults to the system setting. Passing an
    // explicit value lets callers such as previews force either palette.
    val palette = OWPalette.forDark(darkTheme)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(palette.background),
        contentAlignment = Alignment.Center,
    ) {
        // Because widthIn comes before padding, the 360dp cap includes the padding. Content width
        // is therefore at most 360dp minus twice Space.xl, and it shrinks further on narrower
        // screens.
        Column(
            modifier = Modifier
                .widthIn(max = CARD_MAX_WIDTH.dp)
                .padding(OWTokens.Space.xl),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(OWTokens.Space.xl),
        ) {
            // clearAndSetSemantics with an empty block removes the circle and its text from the
            // accessibility tree, so screen readers skip the decorative mark and start at the
            // greeting.
            Box(
                modifier = Modifier
                    .size(LOCK_MARK_SIZE.dp)
                    .clip(CircleShape)
                    .background(palette.brand)
                    .clearAndSetSemantics {},
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "KXC",
                    color = palette.textOnBrand,
                    fontSize = OWTokens.FontSize.title.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(OWTokens.Space.sm),
            ) {
                Text(
                    text = "Welcome back",
                    color = palette.textPrimary,
                    fontSize = OWTokens.FontSize.title.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    text = "Unlock One World to continue.",
                    color = palette.textSecondary,
                    fontSize = OWTokens.FontSize.body.sp,
                    textAlign = TextAlign.Center,
                )
            }
            // The error line is composed only when a message exists. When it is null the slot
            // disappears, and spacedBy leaves no empty gap between the greeting and the button.
            if (errorMessage != null) {
                Text(
                    text = errorMessage,
                    color = palette.errorText,
                    fontSize = OWTokens.FontSize.caption.sp,
                    textAlign = TextAlign.Center,
                )
            }
            // The busy flag goes straight to PrimaryButton, while onUnlock is not gated here. Any
            // handling of taps during an in-flight prompt depends on the button or the controller.
            PrimaryButton(
                text = "Unlock",
                onClick = onUnlock,
                isBusy = busy,
            )
            TextButton(
                onClick = onUsePassword,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Use password instead") }
        }
    }
}

/** Stateful wrapper: auto-prompts once on entry, wires callbacks to the session controller. */
@Composable
fun BiometricLockScreen(
    state: SessionUiState,
    controller: SessionController,
) {
    // Keying on Unit means recompositions caused by isBusy or errorMessage changes do not re-fire
    // the prompt. It runs again only if this screen leaves and re-enters composition.
    LaunchedEffect(Unit) { controller.unlock() }
    // Method references pass the controller's functions directly, so manual retries go through the
    // same unlock path as the automatic prompt.
    BiometricLockContent(
        busy = state.isBusy,
        errorMessage = state.errorMessage,
        onUnlock = controller::unlock,
        onUsePassword = controller::usePasswordInstead,
    )
}

/**
 * The card width cap is in dp and is converted at the use site.
 */
private const val CARD_MAX_WIDTH = 360
private const val LOCK_MARK_SIZE = 96
