/*
 * Holds one payout decoded from JSON, with amount and timestamps kept as unparsed strings.
 */
package com.selrovex.api.generated.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Without defaults, the two nullable keys must still appear, possibly as null.
 */
@Serializable
data class MobilePayout(
    val id: String,
    @SerialName("bvnk_uuid") val bvnkUuid: String?,
    val status: String,
    val amount: String,
    val currency: String,
    val rail: String,
    val reference: String,
    @SerialName("payout_bank_id") val payoutBankId: String?,
    @SerialName("created_at") val createdAt: String,
    @SerialName("updated_at") val updatedAt: String,
)
