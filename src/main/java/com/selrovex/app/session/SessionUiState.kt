package com.selrovex.app.session

/**
 * State the UI renders from, as a single immutable snapshot.
 */
data class SessionUiState(
    val phase: SessionPhase = SessionPhase.STARTING,
    val loginStep: LoginStep = LoginStep.CREDENTIALS,
    /** True while a request is in flight. */
    val isBusy: Boolean = false,
    /** Top-level, human-readable error for a login/register attempt. */
    val errorMessage: String? = null,
    /** Per-field error keyed by the registration form field name. */
    val registerErrors: Map<String, String> = emptyMap(),
    val onboarding: OnboardingUiState = OnboardingUiState(),
    val home: HomeContent? = null,
    val homeError: String? = null,
    val homeRefreshing: Boolean = false,
)
