package com.selrovex.app.session

/**
 * The steps of onboarding: the intro, the details form, the document capture, and the status wait.
 */
enum class OnboardingStep {
    /**
     * Declared in the order the steps are shown.
     */
    INTRO,
    DETAILS,
    CAPTURE,
    STATUS,
}
