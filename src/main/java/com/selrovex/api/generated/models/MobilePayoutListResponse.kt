/*
 * Wraps a JSON object whose payouts array decodes into MobilePayout records.
 */
package com.selrovex.api.generated.models

import kotlinx.serialization.Serializable

@Serializable
data class MobilePayoutListResponse(
    val payouts: List<MobilePayout>,
)
