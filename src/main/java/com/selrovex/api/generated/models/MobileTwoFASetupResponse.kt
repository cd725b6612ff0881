/*
 * Serializable reply with two required strings; qrCodeUri reads the JSON key qr_code_uri.
 */
package com.selrovex.api.generated.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MobileTwoFASetupResponse(
    val secret: String,
    @SerialName("qr_code_uri")
    val qrCodeUri: String
)
