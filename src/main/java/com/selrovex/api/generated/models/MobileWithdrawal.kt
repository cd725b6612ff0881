/*
 * Holds one withdrawal record decoded by kotlinx.serialization, with @SerialName mapping
 * snake_case JSON keys onto camelCase properties.
 */
package com.selrovex.api.generated.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Amount and timestamps stay raw strings with no parsing, and only rejectReason and txHash may be
 * null.
 */
@Serializable
data class MobileWithdrawal(
    val id: Int,
    val asset: String,
    val amount: String,
    @SerialName(value = "destination_address") val destinationAddress: String,
    val network: String,
    val status: String,
    @SerialName(value = "frontend_status") val frontendStatus: String,
    @SerialName(value = "reject_reason") val rejectReason: String?,
    @SerialName(value = "tx_hash") val txHash: String?,
    @SerialName(value = "created_at") val createdAt: String,
    @SerialName(value = "updated_at") val updatedAt: String
)
