/*
 * Wraps the JSON sessions array as a list of MobileSession entries.
 */
package com.selrovex.api.generated.models

import kotlinx.serialization.Serializable

@Serializable
data class MobileSessionListResponse(
    val sessions: List<MobileSession>,
)
