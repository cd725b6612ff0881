package com.selrovex.api.generated.models

import kotlinx.serialization.Serializable

/**
 * Whether the given `(email, token)` pair is currently valid.
 *
 * @property valid Whether the pair is valid.
 */
@Serializable
data class MobilePasswordResetValidateResponse(
    val valid: Boolean,
)
