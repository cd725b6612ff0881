/*
 * Renders the biometric-enrolment step as a centred card on a full-screen themed background.
 * BiometricEnrolmentScreen reads the busy flag and error text from the given SessionUiState and
 * binds both actions to the controller. It then hands these to BiometricEnrolmentContent, which
 * holds no state of its own and redraws whenever the caller passes a new state. The busy flag is
 * the only input that changes how the actions behave.
 */
package com.selrovex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
 * Biometric-enrolment step: a brand mark, a short explanation, an optional error text and two
 * actions — "Turn on unlock" (calls [SessionController.enrolBiometrics]) and "Not now" (calls
 * [SessionController.skipBiometricEnrolment]).
 */

private const val CARD_MAX_WIDTH = 360
/**
 * The brand mark is a circle of this many dp, for example 96.dp, clipped from a square box.
 */
private const val MARK_SIZE = 96

/** Stateless — callbacks only; `darkTheme` defaults to the system setting. */
@Composable
fun BiometricEnrolmentContent(
    busy: Boolean,
    errorMessage: String?,
    onEnrol: () -> Unit,
    onSkip: () -> Unit,
    darkTheme: Boolean = isSystemInDarkTheme(),
) {
    // The palette is resolved from darkTheme on each recomposition, so a caller that passes
    // darkTheme explicitly overrides the system setting for every colour below.
    val palette = OWPalette.forDark(darkTheme)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(palette.background),
        contentAlignment = Alignment.Center,
    ) {
        // The width cap comes before padding, so the outer width is at most 360dp and the content
        // inside is 360dp minus two xl paddings. On narrower screens the column shrinks to fit.
        Column(
            modifier = Modifier
                .widthIn(max = CARD_MAX_WIDTH.dp)
                .padding(OWTokens.Space.xl),
            verticalArrangement = Arrangement.spacedBy(OWTokens.Space.xl),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Decorative brand mark, hidden from accessibility services.
            Box(
                modifier = Modifier
                    .size(MARK_SIZE.dp)
                    .clip(CircleShape)
                    .background(palette.brand)
                    .clearAndSetSemantics { },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "KXC",
                    color = palette.textOnBrand,
                    fontSize = OWTokens.FontSize.title.sp,
                    fontWeight = FontWeight.Bold,
                )
            }

            // The title and body are nested in their own column so they sit closer together, using
            // the sm gap, than the xl gap between the outer items.
            Column(
                verticalArrangement = Arrangement.spacedBy(OWTokens.Space.sm),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = "You're all set",
                    color = palette.textPrimary,
                    fontSize = OWTokens.FontSize.title.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    text = "Use your fingerprint or face to get back in next time, instead of typing your password.",
                    color = palette.textSecondary,
                    fontSize = OWTokens.FontSize.body.sp,
                    textAlign = TextAlign.Center,
                )
            }

            // errorMessage is forwarded unchanged, including null, so how an absent error is shown
            // is decided by OWErrorText.
            OWErrorText(palette, errorMessage)

            PrimaryButton(
                text = "Turn on unlock",
                onClick = onEnrol,
                isBusy = busy,
            )

            // Only this button is disabled while busy, which stops a skip during an enrolment in
            // progress. The primary button instead receives the flag as isBusy.
            SecondaryButton(
                text = "Not now",
                onClick = onSkip,
                enabled = !busy,
            )
        }
    }
}

/** Stateful wrapper: reads the given [SessionUiState] and wires the two actions to [controller]. */
@Composable
fun BiometricEnrolmentScreen(
    state: SessionUiState,
    controller: SessionController,
) {
    // The method references are bound to this controller instance, and both state fields are read
    // again on each recomposition.
    BiometricEnrolmentContent(
        busy = state.isBusy,
        errorMessage = state.errorMessage,
        onEnrol = controller::enrolBiometrics,
        onSkip = controller::skipBiometricEnrolment,
    )
}
