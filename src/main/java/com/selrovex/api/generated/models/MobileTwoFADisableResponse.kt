/*
 * Serializable reply with one required flag, read from the JSON key disabled.
 */
package com.selrovex.api.generated.models

import kotlinx.serialization.Serializable

@Serializable
data class MobileTwoFADisableResponse(
    val disabled: Boolean
)
