/*
 * Names the top-level phases of a session, from STARTING to HOME.
 */
package com.selrovex.app.session

enum class SessionPhase {
    STARTING,
    LOGIN,
    REGISTER,
    ONBOARDING,
    BIOMETRIC_OFFER,
    LOCKED,
    HOME,
}
