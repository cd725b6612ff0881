/*
 * Holds KYC status, customer status and verification link as plain strings; each snake_case key
 * must be present when decoding.
 */
package com.selrovex.api.generated.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MobileBvnkStatusResponse(
    @SerialName(value = "kyc_status") val kycStatus: String,
    @SerialName(value = "customer_status") val customerStatus: String,
    @SerialName(value = "verification_link") val verificationLink: String
)
