/*
 * Renders the signed-in home screen from a SessionUiState and passes refresh and sign-out actions
 * back to SessionController. HomeScreen picks one of three states under a pull-to-refresh wrapper:
 * loaded content, a full-screen error with a retry button, or a loading spinner. HomeContentColumn
 * stacks the greeting, an optional error banner, the balance, verification, subscriptions, the
 * sessions row and the sign-out button in one scrolling column. Card-style sections share OWCard
 * for their rounded, bordered surface. Every colour comes from an OWPalette chosen by whether dark
 * theme is on.
 */
package com.selrovex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrovex.app.session.HomeContent
import com.selrovex.app.session.HomeSubscription
import com.selrovex.app.session.SessionController
import com.selrovex.app.session.SessionUiState
import com.selrovex.app.session.VerificationStatus
import com.selrovex.app.ui.theme.OWPalette
import com.selrovex.tokens.OWTokens

/**
 * Outline width in dp, shared by OWCard and the sessions row so both borders match.
 */
private const val BORDER_WIDTH = 1
/**
 * Lets a text column take all the row width left over once fixed-size siblings, such as the 2FA
 * pill or an amount, are measured.
 */
private const val FULL_WEIGHT = 1f

/**
 * Opt-in is required because PullToRefreshBox is an experimental Material 3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    state: SessionUiState,
    controller: SessionController,
    onShowSessions: () -> Unit,
) {
    // The palette follows the system dark-mode setting. HomeContentColumn reads the same setting
    // again through its own darkTheme default.
    val palette = OWPalette.forDark(isSystemInDarkTheme())

    // The refresh indicator shows while state.homeRefreshing is true. A pull calls refreshHome
    // directly, with no other checks here.
    PullToRefreshBox(
        isRefreshing = state.homeRefreshing,
        onRefresh = controller::refreshHome,
        modifier = Modifier
            .fillMaxSize()
            .background(palette.background),
    ) {
        // These are copied into locals so the null checks in the when below smart-cast them to
        // non-null for the calls.
        val home = state.home
        val homeError = state.homeError
        // Branch order matters. Content wins over an error, so a failed refresh after an earlier
        // load keeps the content and shows the error as a banner. An error with no content gets
        // the full-screen retry. If neither is set, the first load is still pending, so a spinner
        // shows.
        when {
            home != null -> HomeContentColumn(
                content = home,
                homeError = homeError,
                busy = state.isBusy,
                onShowSessions = onShowSessions,
                onSignOut = controller::signOut,
            )
            // Retry calls the same refreshHome as pull-to-refresh.
            homeError != null -> CenteredMessage(
                palette = palette,
                message = homeError,
                onAction = controller::refreshHome,
            )
            else -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = palette.brand)
            }
        }
    }
}

/**
 * darkTheme defaults to the system setting, but a caller can pass it to choose the palette
 * regardless of the device.
 */
@Composable
fun HomeContentColumn(
    content: HomeContent,
    homeError: String?,
    busy: Boolean,
    onShowSessions: () -> Unit,
    onSignOut: () -> Unit,
    darkTheme: Boolean = isSystemInDarkTheme(),
) {
    val palette = OWPalette.forDark(darkTheme)
    // Padding comes after verticalScroll, so it sits inside the scrolled content and moves with
    // it. The background comes before the scroll, so it fills the whole viewport.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(palette.background)
            .verticalScroll(rememberScrollState())
            .padding(OWTokens.Space.lg),
        verticalArrangement = Arrangement.spacedBy(OWTokens.Space.xl),
        horizontalAlignment = Alignment.Start,
    ) {
        Greeting(palette, content)

        // This branch is reached only when content is also present, as HomeScreen routes errors
        // without content to CenteredMessage.
        if (homeError != null) {
            StatusBanner(palette, homeError)
        }

        BalanceCard(palette, content)

        VerificationCard(palette, content)

        SubscriptionsSection(palette, content)

        ActiveSessionsRow(palette, onShowSessions)

        // isBusy is forwarded from state.isBusy. This column does not block sign-out taps itself.
        PrimaryButton(
            text = "Sign out",
            onClick = onSignOut,
            isBusy = busy,
        )
    }
}

@Composable
private fun ActiveSessionsRow(
    palette: OWPalette,
    onShowSessions: () -> Unit,
) {
    // Modifier order matters. clip comes before background so the fill follows the rounded
    // corners. clickable follows clip so the touch feedback stays inside the shape. Padding comes
    // last so the whole padded area is tappable. heightIn keeps the row at least one touch target
    // tall.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = OWTokens.Size.touchTarget)
            .clip(RoundedCornerShape(OWTokens.Radius.lg))
            .background(palette.surfaceElevated)
            .border(BORDER_WIDTH.dp, palette.border, RoundedCornerShape(OWTokens.Radius.lg))
            .clickable(role = Role.Button, onClick = onShowSessions)
            .semantics {
                // Gives the row a single spoken label that repeats its two visible lines.
                contentDescription =
                    "Where you're signed in. See and sign out the sessions on your account"
            }
            .padding(OWTokens.Space.lg),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(FULL_WEIGHT),
            verticalArrangement = Arrangement.spacedBy(OWTokens.Space.xs),
        ) {
            Text(
                text = "Where you're signed in",
                color = palette.textPrimary,
                fontSize = OWTokens.FontSize.body.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = "See and sign out the sessions on your account",
                color = palette.textSecondary,
                fontSize = OWTokens.FontSize.caption.sp,
            )
        }
    }
}

@Composable
private fun Greeting(palette: OWPalette, content: HomeContent) {
    Column(
        verticalArrangement = Arrangement.spacedBy(OWTokens.Space.xs),
        horizontalAlignment = Alignment.Start,
    ) {
        // displayName is inserted as given, so an empty name still renders the greeting prefix.
        Text(
            text = "Hi, ${content.displayName}",
            color = palette.textPrimary,
            fontSize = OWTokens.FontSize.hero.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            text = content.email,
            color = palette.textSecondary,
            fontSize = OWTokens.FontSize.body.sp,
        )
    }
}

@Composable
private fun BalanceCard(palette: OWPalette, content: HomeContent) {
    OWCard(palette) {
        Text(
            text = "Balance",
            color = palette.textSecondary,
            fontSize = OWTokens.FontSize.caption.sp,
            fontWeight = FontWeight.Medium,
        )
        // Read into a local so the null check smart-casts it. A null summary switches the card to
        // the placeholder texts.
        val figure = content.balanceSummary
        if (figure != null) {
            Text(
                text = figure,
                color = palette.textPrimary,
                fontSize = OWTokens.FontSize.hero.sp,
                fontWeight = FontWeight.Bold,
            )
        } else {
            Text(
                text = "Coming soon",
                color = palette.textPrimary,
                fontSize = OWTokens.FontSize.title.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = "Your pounds & stablecoins balance appears here once the money features are switched on.",
                color = palette.textSecondary,
                fontSize = OWTokens.FontSize.body.sp,
            )
        }
    }
}

@Composable
private fun VerificationCard(palette: OWPalette, content: HomeContent) {
    OWCard(palette) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier
                    .weight(FULL_WEIGHT)
                    .padding(end = OWTokens.Space.md),
                verticalArrangement = Arrangement.spacedBy(OWTokens.Space.xs),
            ) {
                Text(
                    text = "Verification",
                    color = palette.textSecondary,
                    fontSize = OWTokens.FontSize.caption.sp,
                    fontWeight = FontWeight.Medium,
                )
                // The status supplies both the label text and, through verificationColor, its
                // colour.
                Text(
                    text = content.verification.label,
                    color = verificationColor(palette, content.verification.tone),
                    fontSize = OWTokens.FontSize.body.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            TwoFactorPill(palette, content.twoFactorEnabled)
        }
    }
}

@Composable
private fun TwoFactorPill(palette: OWPalette, enabled: Boolean) {
    // The label, fill and text colour all switch on the same flag. For example, enabled=true gives
    // "2FA on" on palette.success with textOnAccent.
    val label = if (enabled) "2FA on" else "2FA off"
    val background = if (enabled) palette.success else palette.textSecondary
    val textColor = if (enabled) palette.textOnAccent else palette.textOnBrand
    Text(
        modifier = Modifier
            .clip(RoundedCornerShape(OWTokens.Radius.lg))
            .background(background)
            .padding(horizontal = OWTokens.Space.md, vertical = OWTokens.Space.xs),
        text = label,
        color = textColor,
        fontSize = OWTokens.FontSize.caption.sp,
        fontWeight = FontWeight.Medium,
    )
}

@Composable
private fun SubscriptionsSection(palette: OWPalette, content: HomeContent) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(OWTokens.Space.md),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "My subscriptions",
            color = palette.textPrimary,
            fontSize = OWTokens.FontSize.title.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // An empty list still shows one card, so the heading is never left without anything under
        // it.
        if (content.subscriptions.isEmpty()) {
            OWCard(palette) {
                Text(
                    text = "You don't have any subscriptions yet.",
                    color = palette.textSecondary,
                    fontSize = OWTokens.FontSize.body.sp,
                )
            }
        } else {
            // Each subscription becomes its own card, spaced md apart by the enclosing Column.
            content.subscriptions.forEach { subscription ->
                SubscriptionRow(palette, subscription)
            }
        }
    }
}

@Composable
private fun SubscriptionRow(palette: OWPalette, subscription: HomeSubscription) {
    OWCard(palette) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier
                    .weight(FULL_WEIGHT)
                    .padding(end = OWTokens.Space.md),
                verticalArrangement = Arrangement.spacedBy(OWTokens.Space.xs),
            ) {
                Text(
                    text = subscription.planName,
                    color = palette.textPrimary,
                    fontSize = OWTokens.FontSize.body.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    text = subscription.status,
                    color = palette.textSecondary,
                    fontSize = OWTokens.FontSize.caption.sp,
                )
            }
            // The amount is shown exactly as supplied, with no formatting here. The weighted
            // column to its left shrinks to make room for it.
            Text(
                text = subscription.amount,
                color = palette.textPrimary,
                fontSize = OWTokens.FontSize.body.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

/**
 * The banner uses warning colours on the plain surface and spans the full width above the balance
 * card.
 */
@Composable
private fun StatusBanner(palette: OWPalette, message: String) {
    Text(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(OWTokens.Radius.md))
            .background(palette.surface)
            .padding(OWTokens.Space.md),
        text = message,
        color = palette.warningText,
        fontSize = OWTokens.FontSize.caption.sp,
    )
}

@Composable
private fun CenteredMessage(
    palette: OWPalette,
    message: String,
    onAction: () -> Unit,
) {
    // The outer padding keeps the centred message away from the screen edges on narrow displays.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(OWTokens.Space.xl),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(OWTokens.Space.lg),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = message,
                color = palette.textSecondary,
                fontSize = OWTokens.FontSize.body.sp,
                textAlign = TextAlign.Center,
            )
            // widthIn caps the retry button at MESSAGE_MAX_WIDTH dp without forcing it to be that
            // wide.
            PrimaryButton(text = "Try again", onClick = onAction, modifier = Modifier.widthIn(max = MESSAGE_MAX_WIDTH.dp))
        }
    }
}

@Composable
private fun OWCard(palette: OWPalette, content: @Composable () -> Unit) {
    // Shared card shell. Children are stacked with sm spacing, and the rounded shape is applied to
    // both the clip and the border so they line up.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(OWTokens.Radius.lg))
            .background(palette.surfaceElevated)
            .border(BORDER_WIDTH.dp, palette.border, RoundedCornerShape(OWTokens.Radius.lg))
            .padding(OWTokens.Space.lg),
        verticalArrangement = Arrangement.spacedBy(OWTokens.Space.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        content()
    }
}

/**
 * There is no else branch, so this expression compiles only while it covers every Tone. A new tone
 * therefore needs a colour here.
 */
private fun verificationColor(palette: OWPalette, tone: VerificationStatus.Tone): Color =
    when (tone) {
        VerificationStatus.Tone.VERIFIED -> palette.successText
        VerificationStatus.Tone.PENDING -> palette.warningText
        VerificationStatus.Tone.ACTION -> palette.errorText
        VerificationStatus.Tone.NEUTRAL -> palette.textSecondary
    }

/**
 * Upper bound on the retry button's width, in dp, on the full-screen error view.
 */
private const val MESSAGE_MAX_WIDTH = 320
