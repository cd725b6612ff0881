/*
 * Serializable reply: a required enabled flag plus strings from the JSON key backup_codes.
 */
package com.selrovex.api.generated.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MobileTwoFAVerifyResponse(
    val enabled: Boolean,
    @SerialName("backup_codes")
    val backupCodes: List<String>
)
