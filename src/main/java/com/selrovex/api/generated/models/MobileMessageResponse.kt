package com.selrovex.api.generated.models

import kotlinx.serialization.Serializable

/**
 * Generic acknowledgement for fire-and-forget mobile actions.
 *
 * @property message Acknowledgement message.
 */
@Serializable
data class MobileMessageResponse(
    val message: String,
)
