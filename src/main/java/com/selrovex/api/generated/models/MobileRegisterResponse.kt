/*
 * Describes a registration reply that kotlinx.serialization encodes to and decodes from JSON.
 */
package com.selrovex.api.generated.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every key is required, so a missing one fails decoding.
 */
@Serializable
data class MobileRegisterResponse(
    @SerialName("user_id")
    val userId: Int,
    val email: String,
    @SerialName("account_status")
    val accountStatus: String,
    @SerialName("account_type")
    val accountType: String,
)
