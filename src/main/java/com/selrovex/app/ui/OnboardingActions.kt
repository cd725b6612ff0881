package com.selrovex.app.ui

import com.selrovex.app.session.IdentityDetails

/** The onboarding screen's actions. */
class OnboardingActions(
    val onBegin: () -> Unit,
    val onSubmitDetails: (IdentityDetails) -> Unit,
    val onCheckAgain: () -> Unit,
    val onRetry: () -> Unit,
    val onContactSupport: () -> Unit,
    /** Leaves the onboarding flow; defaults to a no-op. */
    val onDismiss: () -> Unit = {},
)
