package com.selrovex.api.generated.models

import kotlinx.serialization.Serializable

/**
 * Response containing the list of organisations the user has belonged to.
 *
 * @property mandates List of organisations this user is linked to.
 */
@Serializable
data class MobileMandatesResponse(
    val mandates: List<MobileMandate>,
)
