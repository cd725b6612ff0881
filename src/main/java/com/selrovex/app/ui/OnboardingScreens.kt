/*
 * Renders the identity-verification onboarding flow, one step at a time, and turns user taps into
 * calls on the session controller. OnboardingContent reads `state.step` and draws one of four step
 * composables inside a shared scrolling column. Each step reads fields of the same
 * OnboardingUiState and calls into the same OnboardingActions bundle. The details step keeps its
 * own draft IdentityDetails. Its three cards edit that draft by copying it with one field changed,
 * and Continue hands the whole draft to `onSubmitDetails`. The status step chooses a card from
 * `state.decision`, and the dismiss row appears only when `state.canDismiss` allows it.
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.selrovex.app.session.IdentityDetails
import com.selrovex.app.session.KycDecision
import com.selrovex.app.session.OnboardingStep
import com.selrovex.app.session.OnboardingUiState
import com.selrovex.app.session.SessionController
import com.selrovex.app.session.SessionUiState
import com.selrovex.app.ui.theme.OWPalette
import com.selrovex.tokens.OWTokens

/**
 * Onboarding screen-level composables.
 *
 * OnboardingContent is the pure UI layer: it takes an OnboardingUiState for display
 * and an OnboardingActions bundle for callbacks. No SessionController dependency.
 *
 * OnboardingScreen is the production binding: bridges SessionController into
 * OnboardingContent via OnboardingUiState + OnboardingActions.
 */

// ── Pure content composable ───────────────────────────────────────────────────

@Composable
fun OnboardingContent(
    state: OnboardingUiState,
    actions: OnboardingActions,
    darkTheme: Boolean = isSystemInDarkTheme(),
) {
    // `darkTheme` defaults to the system setting when the caller gives no value, so a preview or
    // test can force either palette by passing it explicitly.
    val palette = OWPalette.forDark(darkTheme)
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(palette.background),
        contentAlignment = Alignment.TopCenter,
    ) {
        // The vertical scroll lets the long details form reach its Continue button on short
        // screens; the `lg` spacing applies between every child a step emits, including the
        // header.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .fillMaxWidth()
                .padding(OWTokens.Space.lg),
            verticalArrangement = Arrangement.spacedBy(OWTokens.Space.lg),
            horizontalAlignment = Alignment.Start,
        ) {
            // CAPTURE is the only step given no actions, so that step has no button to go back,
            // dismiss or retry.
            when (state.step) {
                OnboardingStep.INTRO -> IntroStep(palette, state, actions)
                OnboardingStep.DETAILS -> DetailsStep(palette, state, actions)
                OnboardingStep.CAPTURE -> CaptureStep(palette, state)
                OnboardingStep.STATUS -> StatusStep(palette, state, actions)
            }
        }
    }
}

// ── Production binding ────────────────────────────────────────────────────────

@Composable
fun OnboardingScreen(
    state: SessionUiState,
    controller: SessionController,
    onContactSupport: () -> Unit,
) {
    // Only the `onboarding` slice of the session state reaches the UI; every callback except
    // `onContactSupport` maps to a controller method, so support handling is left to the caller.
    OnboardingContent(
        state = state.onboarding,
        actions = OnboardingActions(
            onBegin = controller::beginVerification,
            onSubmitDetails = controller::submitIdentity,
            onCheckAgain = controller::refreshVerificationStatus,
            onRetry = controller::retryVerification,
            onContactSupport = onContactSupport,
            onDismiss = controller::dismissVerification,
        ),
    )
}

// ── Step composables ──────────────────────────────────────────────────────────

@Composable
private fun IntroStep(
    palette: OWPalette,
    state: OnboardingUiState,
    actions: OnboardingActions,
) {
    // Step labels are fixed strings, so the capture and status steps both show "Step 3 of 3".
    StepHeader(palette, title = "Let's verify it's you", stepLabel = "Step 1 of 3")
    OWSurfaceCard(palette) {
        Text(
            "Before you can hold or move money, we need to check who you are. It's the same check a bank does when you open an account.",
            color = palette.textPrimary,
            fontSize = OWTokens.FontSize.body.sp,
        )
        Bullet(palette, "You'll need a photo ID \u2014 a passport, driving licence or ID card.")
        Bullet(palette, "You'll take a short selfie so we can match it to your ID.")
        Bullet(palette, "It usually takes a few minutes, and it all happens inside the app.")
        Text(
            "Your documents go to our identity-checking partner, who tells us only whether the check passed.",
            color = palette.textSecondary,
            fontSize = OWTokens.FontSize.caption.sp,
        )
    }
    PrimaryButton("Start verification", onClick = actions.onBegin)
    // The same dismiss row is shared with the status step and hides itself unless dismissal is
    // allowed.
    DismissRow(palette, state, actions)
}

/**
 * The draft is held with plain `remember`, so it lasts only while DetailsStep stays in
 * composition. Moving to another step and coming back starts again from an empty
 * `IdentityDetails()`.
 */
@Composable
private fun DetailsStep(
    palette: OWPalette,
    state: OnboardingUiState,
    actions: OnboardingActions,
) {
    // Local copy of the form, updated field by field and submitted on Continue.
    var details by remember { mutableStateOf(IdentityDetails()) }

    StepHeader(palette, title = "Your details", stepLabel = "Step 2 of 3")

    // Each card gets the current draft and returns a whole new copy. Assigning it to `details`
    // recomposes all three cards with the latest values, so edits in one card are never lost by
    // another.
    AboutYouCard(palette, details, state.fieldErrors) { details = it }
    AddressCard(palette, details, state.fieldErrors) { details = it }
    MoneyCard(palette, details, state.fieldErrors) { details = it }

    // `errorMessage` is the form-wide message, while `fieldErrors` are shown next to individual
    // inputs by the cards above.
    OWErrorText(palette, state.errorMessage)
    // The draft is passed as it stands when tapped. `isBusy` is forwarded so the button can show
    // progress while the controller handles the submission.
    PrimaryButton(
        "Continue",
        onClick = { actions.onSubmitDetails(details) },
        isBusy = state.isBusy,
    )
}

/**
 * Field errors are looked up by snake_case keys such as `first_name`. A key that is absent from
 * the map yields null for that field.
 */
@Composable
private fun AboutYouCard(
    palette: OWPalette,
    details: IdentityDetails,
    errors: Map<String, String>,
    onChange: (IdentityDetails) -> Unit,
) {
    OWSurfaceCard(palette) {
        SectionLabel(palette, "About you")
        OWTextField(
            value = details.firstName,
            onValueChange = { onChange(details.copy(firstName = it)) },
            label = "First name",
            error = errors["first_name"],
        )
        OWTextField(
            value = details.lastName,
            onValueChange = { onChange(details.copy(lastName = it)) },
            label = "Last name",
            error = errors["last_name"],
        )
        // This card does no format check on the date or the country code. The helper text only
        // describes the expected form, and the typed string is stored as is.
        OWTextField(
            value = details.dateOfBirth,
            onValueChange = { onChange(details.copy(dateOfBirth = it)) },
            label = "Date of birth",
            error = errors["date_of_birth"],
            helper = "Year-month-day, for example 1990-04-27.",
        )
        OWTextField(
            value = details.nationality,
            onValueChange = { onChange(details.copy(nationality = it)) },
            label = "Nationality",
            error = errors["nationality"],
            helper = "2-letter country code, for example GB.",
        )
    }
}

@Composable
private fun AddressCard(
    palette: OWPalette,
    details: IdentityDetails,
    errors: Map<String, String>,
    onChange: (IdentityDetails) -> Unit,
) {
    OWSurfaceCard(palette) {
        SectionLabel(palette, "Where you live")
        OWTextField(
            value = details.addressLine1,
            onValueChange = { onChange(details.copy(addressLine1 = it)) },
            label = "Address line 1",
            error = errors["address_line1"],
        )
        OWTextField(
            value = details.addressLine2,
            onValueChange = { onChange(details.copy(addressLine2 = it)) },
            label = "Address line 2 (optional)",
        )
        OWTextField(
            value = details.city,
            onValueChange = { onChange(details.copy(city = it)) },
            label = "City or town",
            error = errors["city"],
        )
        OWTextField(
            value = details.postalCode,
            onValueChange = { onChange(details.copy(postalCode = it)) },
            label = "Postcode",
            error = errors["postal_code"],
        )
        OWTextField(
            value = details.countryCode,
            onValueChange = { onChange(details.copy(countryCode = it)) },
            label = "Country",
            error = errors["country_code"],
            helper = "2-letter country code, for example GB.",
        )
    }
}

@Composable
private fun MoneyCard(
    palette: OWPalette,
    details: IdentityDetails,
    errors: Map<String, String>,
    onChange: (IdentityDetails) -> Unit,
) {
    OWSurfaceCard(palette) {
        SectionLabel(palette, "About your money")
        Text(
            "We have to ask these \u2014 they're part of the standard checks before an account can hold money.",
            color = palette.textSecondary,
            fontSize = OWTokens.FontSize.caption.sp,
        )
        // Options come from the IdentityDetails lists. `labelOf` turns each stored option value
        // into its display text through `IdentityDetails.label`.
        OWSelectField(
            value = details.employmentStatus,
            options = IdentityDetails.EMPLOYMENT,
            onValueChange = { onChange(details.copy(employmentStatus = it)) },
            label = "Employment status",
            labelOf = { IdentityDetails.label(it) },
            palette = palette,
            error = errors["employment_status"],
        )
        OWSelectField(
            value = details.sourceOfFunds,
            options = IdentityDetails.SOURCE_OF_FUNDS,
            onValueChange = { onChange(details.copy(sourceOfFunds = it)) },
            label = "Where your money comes from",
            labelOf = { IdentityDetails.label(it) },
            palette = palette,
            error = errors["source_of_funds"],
        )
        OWSelectField(
            value = details.intendedUse,
            options = IdentityDetails.INTENDED_USE,
            onValueChange = { onChange(details.copy(intendedUse = it)) },
            label = "What you'll use the account for",
            labelOf = { IdentityDetails.label(it) },
            palette = palette,
            error = errors["intended_use"],
        )
        // The checkbox is given no error, so errors keyed to this field are not displayed.
        OWCheckbox(
            checked = details.isPoliticallyExposed,
            onCheckedChange = { onChange(details.copy(isPoliticallyExposed = it)) },
            label = "I hold, or have held, a prominent public position (a politically exposed person).",
            palette = palette,
        )
    }
}

/**
 * The step only shows progress. Moving out of CAPTURE depends on the controller changing
 * `state.step`.
 */
@Composable
private fun CaptureStep(palette: OWPalette, state: OnboardingUiState) {
    StepHeader(palette, title = "Verifying your identity", stepLabel = "Step 3 of 3")
    OWSurfaceCard(palette) {
        Text(
            "Follow the steps on screen. Everything happens inside the app \u2014 you won't be sent to a browser.",
            color = palette.textPrimary,
            fontSize = OWTokens.FontSize.body.sp,
        )
        CaptureProgress(palette, state)
    }
}

@Composable
private fun StatusStep(
    palette: OWPalette,
    state: OnboardingUiState,
    actions: OnboardingActions,
) {
    StepHeader(palette, title = "Verification", stepLabel = "Step 3 of 3")

    // APPROVED passes no actions slot, so that card shows only its title and body. EXPIRING reuses
    // `onRetry` for its "Verify again" button.
    when (state.decision) {
        KycDecision.APPROVED -> DecisionCard(
            palette,
            title = "You're verified",
            body = "Taking you into the app…",
        )
        KycDecision.REJECTED -> RejectedCard(palette, state, actions)
        KycDecision.EXPIRING -> DecisionCard(
            palette,
            title = "Your verification needs renewing",
            body = "Your identity check is close to expiring. Run it again to keep your account open.",
            actions = { PrimaryButton("Verify again", onClick = actions.onRetry) },
        )
        // NOT_STARTED shares the in-progress card, so a status screen shown before verification
        // begins still offers "Check again".
        KycDecision.NOT_STARTED, KycDecision.VERIFYING -> VerifyingCard(palette, state, actions)
    }

    OWErrorText(palette, state.errorMessage)
    DismissRow(palette, state, actions)
}

@Composable
private fun DismissRow(
    palette: OWPalette,
    state: OnboardingUiState,
    actions: OnboardingActions,
) {
    // The early return emits nothing, leaving no gap in the parent column's spacing.
    if (!state.canDismiss) return
    SecondaryButton("I'll do this later", onClick = actions.onDismiss)
    Text(
        "You can finish verifying any time. Until then your account can't hold or move money.",
        color = palette.textSecondary,
        fontSize = OWTokens.FontSize.caption.sp,
    )
}

@Composable
private fun VerifyingCard(
    palette: OWPalette,
    state: OnboardingUiState,
    actions: OnboardingActions,
) {
    DecisionCard(
        palette,
        title = "We're checking your details",
        body = "This usually takes a few minutes. You can leave this screen open \u2014 we'll update it as soon as we hear back.",
    ) {
        LinearProgressIndicator(
            modifier = Modifier
                .fillMaxWidth()
                .semantics { contentDescription = "Verification in progress" },
        )
        // The warning appears only when the state flags that capture is unavailable, and it is
        // shown under the progress bar.
        if (state.captureUnavailable) {
            Text(
                "Heads-up: document capture isn't available in this build yet, so this check can't be completed from the app. Nothing has been approved.",
                color = palette.warningText,
                fontSize = OWTokens.FontSize.caption.sp,
            )
        }
        // "Check again" is disabled while a request is busy, which prevents overlapping status
        // refreshes from this button.
        SecondaryButton(
            "Check again",
            onClick = actions.onCheckAgain,
            enabled = !state.isBusy,
        )
    }
}

@Composable
private fun RejectedCard(
    palette: OWPalette,
    state: OnboardingUiState,
    actions: OnboardingActions,
) {
    DecisionCard(
        palette,
        title = "We couldn't verify your identity",
        body = "This can happen if a photo was blurred, a document had expired, or something didn't match. " +
            "You can try again with clearer photos, or talk to us and we'll help.",
    ) {
        // "Try again" shows the busy state. "Contact support" has no busy or enabled flag, so it
        // stays tappable at all times.
        PrimaryButton("Try again", onClick = actions.onRetry, isBusy = state.isBusy)
        SecondaryButton("Contact support", onClick = actions.onContactSupport)
        Text(
            "You can also email support@helpdesk.example.",
            color = palette.textSecondary,
            fontSize = OWTokens.FontSize.caption.sp,
        )
    }
}

// ── Shared pieces ─────────────────────────────────────────────────────────────

@Composable
private fun DecisionCard(
    palette: OWPalette,
    title: String,
    body: String,
    actions: @Composable () -> Unit = {},
) {
    // The layout is always title, then body, then the optional `actions` slot. The slot defaults
    // to an empty lambda, so callers without buttons can leave it out.
    OWSurfaceCard(palette) {
        Text(
            title,
            color = palette.textPrimary,
            fontSize = OWTokens.FontSize.title.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            body,
            color = palette.textSecondary,
            fontSize = OWTokens.FontSize.body.sp,
        )
        actions()
    }
}

@Composable
private fun CaptureProgress(palette: OWPalette, state: OnboardingUiState) {
    // The label shows the capture currently in progress, capped at the total. With `capturesDone =
    // 1` and `capturesTotal = 3` it reads "Check 2 of 3". With `capturesDone = 3` the value 4 is
    // capped, so it reads "Check 3 of 3". When the total is 0, only the indeterminate bar is
    // drawn.
    if (state.capturesTotal > 0) {
        Text(
            "Check ${(state.capturesDone + 1).coerceAtMost(state.capturesTotal)} of ${state.capturesTotal}",
            color = palette.textSecondary,
            fontSize = OWTokens.FontSize.caption.sp,
        )
    }
    LinearProgressIndicator(
        modifier = Modifier
            .fillMaxWidth()
            .semantics { contentDescription = "Identity check in progress" },
    )
}

@Composable
private fun StepHeader(palette: OWPalette, title: String, stepLabel: String) {
    // The `xl` top padding is added on top of the outer column's `lg` padding. The small label
    // sits above the large title.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = OWTokens.Space.xl),
        verticalArrangement = Arrangement.spacedBy(OWTokens.Space.xs),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            stepLabel,
            color = palette.textSecondary,
            fontSize = OWTokens.FontSize.caption.sp,
            fontWeight = FontWeight.Medium,
        )
        Text(
            title,
            color = palette.textPrimary,
            fontSize = OWTokens.FontSize.hero.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

@Composable
private fun SectionLabel(palette: OWPalette, text: String) {
    Text(
        text,
        color = palette.textSecondary,
        fontSize = OWTokens.FontSize.caption.sp,
        fontWeight = FontWeight.Medium,
    )
}

@Composable
private fun Bullet(palette: OWPalette, text: String) {
    // A bullet character and two spaces are prepended to the text, and it is drawn in body size
    // and primary colour.
    Text(
        "•  $text",
        color = palette.textPrimary,
        fontSize = OWTokens.FontSize.body.sp,
    )
}
