/*
 * Lists the account's signed-in sessions and runs sign-out as a request, confirm or cancel
 * sequence on a controller. The stateful screen collects the controller's state, starts a load and
 * passes the load state, action error and in-flight session id to a stateless content composable.
 * That composable draws a header, intro text and an optional error banner, then one of loading,
 * failure, empty or per-session cards. A row's button calls requestSignOut, and while
 * pendingSignOut is set a dialog routes to confirmSignOut or cancelSignOut. While any sign-out is
 * in flight, every row's button is disabled and only the matching row shows a spinner.
 */
package com.selrovex.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrovex.app.session.ActiveSession
import com.selrovex.app.session.ActiveSessionsController
import com.selrovex.app.session.ActiveSessionsState
import com.selrovex.app.ui.theme.OWPalette
import com.selrovex.tokens.OWTokens

/**
 * Used as the title's weight so it takes all the width the close button leaves over, pushing the
 * button to the row's end.
 */
private const val FULL_WEIGHT = 1f
/**
 * Stroke width in dp shared by the loading card spinner and the per-row sign-out spinner.
 */
private const val PROGRESS_STROKE = 2

/**
 * "Where you're signed in" surface: lists the sessions signed in to the
 * account and lets the user sign them out.
 *
 * A presentational [ActiveSessionsContent] draws from hoisted
 * [ActiveSessionsState]; [ActiveSessionsScreen] collects the
 * [ActiveSessionsController], loads on first composition, and owns the back
 * affordance (Android back and the Close control both dismiss the surface).
 */
@Composable
fun ActiveSessionsContent(
    state: ActiveSessionsState,
    actionError: String?,
    signingOutId: Int?,
    onRetry: () -> Unit,
    onSignOut: (ActiveSession) -> Unit,
    onClose: () -> Unit,
    darkTheme: Boolean = isSystemInDarkTheme(),
) {
    // The default follows the system setting, and an explicit darkTheme argument overrides it for
    // every child that takes this palette.
    val palette = OWPalette.forDark(darkTheme)

    // Because the whole column scrolls, every session row is composed at once rather than lazily.
    // Padding comes after verticalScroll, so it scrolls with the content instead of framing the
    // viewport.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(palette.background)
            .verticalScroll(rememberScrollState())
            .padding(OWTokens.Space.lg),
        verticalArrangement = Arrangement.spacedBy(OWTokens.Space.lg),
    ) {
        Header(palette = palette, onClose = onClose)
        Intro(palette = palette)
        // The banner sits above the state branch, so a sign-out error stays visible whether the
        // list is loading, failed or loaded.
        if (actionError != null) {
            ErrorBanner(palette = palette, message = actionError)
        }

        when (state) {
            is ActiveSessionsState.Loading -> LoadingCard(palette = palette)
            is ActiveSessionsState.Failed ->
                FailureCard(palette = palette, message = state.message, onRetry = onRetry)
            is ActiveSessionsState.Loaded -> {
                // A loaded but empty list gets an explanatory card instead of leaving the area
                // blank.
                if (state.sessions.isEmpty()) {
                    EmptyCard(palette = palette)
                } else {
                    // Rows keep the list's order. Each row gets the same signingOutId and compares
                    // it with its own id to decide whether it is the one in flight.
                    state.sessions.forEach { session ->
                        SessionRow(
                            palette = palette,
                            session = session,
                            signingOutId = signingOutId,
                            onSignOut = onSignOut,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Stateful entry point: collects the [ActiveSessionsController], loads on
 * first composition, intercepts Android back, and shows the sign-out
 * confirmation dialog while a sign-out is pending.
 */
@Composable
fun ActiveSessionsScreen(
    controller: ActiveSessionsController,
    onClose: () -> Unit,
) {
    // Recomposes on each new controller state. One value bundles the load state, action error,
    // in-flight id and pending sign-out.
    val uiState by controller.state.collectAsState()

    // Loads on first composition and again whenever the controller changes.
    LaunchedEffect(controller) { controller.load() }
    // System back calls the same onClose as the Close button, so both exits behave alike.
    BackHandler(onBack = onClose)

    // Retry calls load exactly as the initial effect does.
    ActiveSessionsContent(
        state = uiState.state,
        actionError = uiState.actionError,
        signingOutId = uiState.signingOutSessionId,
        onRetry = { controller.load() },
        onSignOut = controller::requestSignOut,
        onClose = onClose,
    )

    // The dialog's visibility is driven only by the controller's pendingSignOut. It closes only
    // when confirm or cancel makes the controller clear that value.
    if (uiState.pendingSignOut != null) {
        SignOutConfirmation(
            onConfirm = controller::confirmSignOut,
            onDismiss = controller::cancelSignOut,
        )
    }
}

@Composable
private fun SignOutConfirmation(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // onDismissRequest maps to cancel, so tapping outside the dialog or pressing back while it is
    // open clears the pending request.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(AppStrings.activeSessionsSignOutConfirm)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(AppStrings.activeSessionsSignOutCancel)
            }
        },
        title = { Text(AppStrings.activeSessionsSignOutTitle) },
        text = { Text(AppStrings.activeSessionsSignOutBody) },
    )
}

@Composable
private fun Header(
    palette: OWPalette,
    onClose: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The end padding keeps a gap before the close button. Heading semantics let screen
        // readers jump to this title.
        Text(
            text = "Where you're signed in",
            color = palette.textPrimary,
            fontSize = OWTokens.FontSize.title.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier
                .weight(FULL_WEIGHT)
                .padding(end = OWTokens.Space.md)
                .semantics { heading() },
        )
        // Keeps the close control at the minimum touch-target height.
        TextButton(
            onClick = onClose,
            modifier = Modifier
                .heightIn(min = OWTokens.Size.touchTarget)
                .semantics { contentDescription = "Close" },
        ) {
            Text(AppStrings.activeSessionsClose)
        }
    }
}

@Composable
private fun Intro(palette: OWPalette) {
    Text(
        text = "These are the sessions currently signed in to your account. We don't record device names or locations, so only the details below are available \u2014 and we can't tell which one you're using right now.",
        color = palette.textSecondary,
        fontSize = OWTokens.FontSize.caption.sp,
    )
}

@Composable
private fun LoadingCard(palette: OWPalette) {
    // The spinner is decorative; the card's content description carries the
    // message for screen readers.
    OWSurfaceCard(
        palette = palette,
        modifier = Modifier.semantics { contentDescription = "Loading your sessions" },
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Uses the brand colour at icon size, matching the spinner a signing-out row shows.
            CircularProgressIndicator(
                color = palette.brand,
                strokeWidth = PROGRESS_STROKE.dp,
                modifier = Modifier.size(OWTokens.Size.icon),
            )
            Text(
                text = "Loading your sessions\u2026",
                color = palette.textSecondary,
                fontSize = OWTokens.FontSize.body.sp,
                modifier = Modifier.padding(start = OWTokens.Space.md),
            )
        }
    }
}

@Composable
private fun FailureCard(
    palette: OWPalette,
    message: String,
    onRetry: () -> Unit,
) {
    OWSurfaceCard(palette = palette) {
        // Shows the failure message from the Failed state as given, above a button that triggers a
        // reload.
        Text(
            text = message,
            color = palette.textPrimary,
            fontSize = OWTokens.FontSize.body.sp,
        )
        PrimaryButton(
            text = "Try again",
            onClick = onRetry,
        )
    }
}

@Composable
private fun EmptyCard(palette: OWPalette) {
    OWSurfaceCard(palette = palette) {
        Text(
            text = "No active sessions",
            color = palette.textPrimary,
            fontSize = OWTokens.FontSize.body.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            text = "Nothing is signed in to your account right now. Devices you sign in on will show up here.",
            color = palette.textSecondary,
            fontSize = OWTokens.FontSize.body.sp,
        )
    }
}

@Composable
private fun SessionRow(
    palette: OWPalette,
    session: ActiveSession,
    signingOutId: Int?,
    onSignOut: (ActiveSession) -> Unit,
) {
    OWSurfaceCard(palette = palette) {
        // The session's labels are read as one unit by screen readers.
        Column(
            verticalArrangement = Arrangement.spacedBy(OWTokens.Space.xs),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .fillMaxWidth()
                .semantics {
                    // With labels "A", "B" and "C" the description reads "A. B. C". The periods
                    // make screen readers pause between the three labels, which are read as one
                    // focus stop.
                    contentDescription =
                        "${session.clientLabel}. ${session.signedInLabel}. ${session.expiresLabel}"
                },
        ) {
            Text(
                text = session.clientLabel,
                color = palette.textPrimary,
                fontSize = OWTokens.FontSize.body.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = session.signedInLabel,
                color = palette.textSecondary,
                fontSize = OWTokens.FontSize.caption.sp,
            )
            Text(
                text = session.expiresLabel,
                color = palette.textSecondary,
                fontSize = OWTokens.FontSize.caption.sp,
            )
        }
        // The button sits outside the merged column, so it stays a separate focus target with its
        // own description.
        SignOutButton(session = session, signingOutId = signingOutId, onSignOut = onSignOut)
    }
}

@Composable
private fun SignOutButton(
    session: ActiveSession,
    signingOutId: Int?,
    onSignOut: (ActiveSession) -> Unit,
) {
    // Example: with signingOutId 7, row 7 gets rowSigningOut and anySigningOut both true, so it is
    // disabled and shows a spinner. Row 3 is disabled but still shows "Sign out". With null, both
    // flags are false and every button is enabled.
    val rowSigningOut = signingOutId == session.id
    val anySigningOut = signingOutId != null
    TextButton(
        onClick = { onSignOut(session) },
        enabled = !anySigningOut,
        modifier = Modifier
            .heightIn(min = OWTokens.Size.touchTarget)
            .semantics {
                // Adding the signed-in label distinguishes rows that share a client label. The
                // expiry label is left out.
                contentDescription =
                    "Sign out ${session.clientLabel}, " +
                    session.signedInLabel
            },
    ) {
        if (rowSigningOut) {
            // Colour comes from MaterialTheme's primary rather than the palette, because no
            // palette is passed to this composable.
            CircularProgressIndicator(
                color = MaterialTheme.colorScheme.primary,
                strokeWidth = PROGRESS_STROKE.dp,
                modifier = Modifier.size(OWTokens.Size.icon),
            )
        } else {
            Text(
                text = "Sign out",
                fontSize = OWTokens.FontSize.body.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

@Composable
private fun ErrorBanner(
    palette: OWPalette,
    message: String,
) {
    // Clip comes before background so the surface fill takes the rounded shape. Padding after them
    // insets the text inside that fill.
    Text(
        text = message,
        color = palette.errorText,
        fontSize = OWTokens.FontSize.caption.sp,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(OWTokens.Radius.md))
            .background(palette.surface)
            .padding(OWTokens.Space.md),
    )
}
