package com.selrovex.app.ui

/** The login screen's actions. */
class LoginActions(
    val onSignIn: (email: String, password: String) -> Unit,
    val onSubmitTwoFactor: (code: String) -> Unit,
    val onCancel: () -> Unit,
    /** Opens registration; defaults to a no-op. */
    val onCreateAccount: () -> Unit = {},
)
