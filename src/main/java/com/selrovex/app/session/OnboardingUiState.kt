/*
 * Immutable onboarding screen state whose defaults describe a fresh start: intro step, decision
 * not started, nothing busy, no errors.
 */
package com.selrovex.app.session

/**
 * All properties are read-only, so any change means building a new instance.
 */
data class OnboardingUiState(
    val step: OnboardingStep = OnboardingStep.INTRO,
    val decision: KycDecision = KycDecision.NOT_STARTED,
    val isBusy: Boolean = false,
    val errorMessage: String? = null,
    val fieldErrors: Map<String, String> = emptyMap(),
    val capturesTotal: Int = 0,
    val capturesDone: Int = 0,
    val captureUnavailable: Boolean = false,
    val checks: Int = 0,
    val canDismiss: Boolean = false,
)
