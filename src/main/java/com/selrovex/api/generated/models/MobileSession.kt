/*
 * Describes one session entry in JSON, with its timestamps kept as unparsed strings.
 */
package com.selrovex.api.generated.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MobileSession(
    val id: Int,
    val client: String,
    @SerialName("created_at")
    val createdAt: String,
    @SerialName("expires_at")
    val expiresAt: String,
)
