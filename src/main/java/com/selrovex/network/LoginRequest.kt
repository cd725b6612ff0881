package com.selrovex.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Login body; `totp_code` is left out while null (the Json does not encode defaults). */
@Serializable
data class LoginRequest(
    val email: String,
    val password: String,
    @SerialName("totp_code") val totpCode: String? = null,
)
