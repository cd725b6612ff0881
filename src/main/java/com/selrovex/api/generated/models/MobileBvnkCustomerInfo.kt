/*
 * Holds customer reference, status and verification link; decoding fails if any of these three
 * JSON keys is missing.
 */
package com.selrovex.api.generated.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MobileBvnkCustomerInfo(
    @SerialName(value = "reference") val reference: String,
    @SerialName(value = "status") val status: String,
    @SerialName(value = "verification_link") val verificationLink: String
)
