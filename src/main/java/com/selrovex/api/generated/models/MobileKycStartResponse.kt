/*
 * Maps a mobile KYC start reply between snake_case JSON keys and Kotlin properties using
 * kotlinx.serialization.
 */
package com.selrovex.api.generated.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only provider is required; the four other fields become null when their keys are absent.
 */
@Serializable
data class MobileKycStartResponse(
    val provider: String,
    @SerialName("sdk_token") val sdkToken: String? = null,
    @SerialName("applicant_id") val applicantId: String? = null,
    @SerialName("session_id") val sessionId: String? = null,
    @SerialName("verification_url") val verificationUrl: String? = null
)
