package com.selrovex.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Cuerpo de la petición de registro; las claves JSON van en snake_case (p. ej. `invite_token`). */
@Serializable
data class RegisterRequest(
    val email: String,
    @SerialName("invite_token") val inviteToken: String,
    val password: String,
    @SerialName("password_confirm") val passwordConfirm: String,
    @SerialName("accept_terms") val acceptTerms: Boolean,
    @SerialName("accept_risk_disclosure") val acceptRiskDisclosure: Boolean,
)
