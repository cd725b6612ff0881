/*
 * Wraps a JSON object whose withdrawals array decodes into MobileWithdrawal items.
 */
package com.selrovex.api.generated.models

import kotlinx.serialization.Serializable

@Serializable
data class MobileWithdrawalListResponse(
    val withdrawals: List<MobileWithdrawal>
)
