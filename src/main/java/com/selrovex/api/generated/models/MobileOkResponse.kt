package com.selrovex.api.generated.models

import kotlinx.serialization.Serializable

/**
 * Generic acknowledgement for fire-and-forget mobile actions where no payload beyond success/failure is needed.
 *
 * @property ok Whether the action succeeded.
 */
@Serializable
data class MobileOkResponse(
    val ok: Boolean,
)
