package com.selrovex.app.session

/** Account-creation input. */
data class RegistrationForm(
    val email: String = "",
    val password: String = "",
    val confirmPassword: String = "",
    val inviteCode: String = "",
    val acceptTerms: Boolean = false,
    val acceptRiskDisclosure: Boolean = false,
)
