package com.selrovex.app.session

/**
 * The steps of the login flow: first the credentials, then the two-factor code.
 */
enum class LoginStep {
    /**
     * Declared in flow order: credentials come before the two-factor code.
     */
    CREDENTIALS,
    TWO_FACTOR,
}
