/*
 * Keeps the sign-out dialog's copy as constants, so tests can match the exact title the screen
 * shows.
 */
package com.selrovex.app.ui

/** Copy shared by the screens. */
object AppStrings {
    const val activeSessionsSignOutTitle = "Sign out this session?"
    const val activeSessionsSignOutBody =
        "That device will need to sign in again before it can use your account."
    const val activeSessionsSignOutConfirm = "Sign out"
    const val activeSessionsSignOutCancel = "Keep signed in"
    const val activeSessionsClose = "Close"
}
