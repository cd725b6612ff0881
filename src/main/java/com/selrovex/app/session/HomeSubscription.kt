/*
 * Turns one API subscription into display-ready strings for a home-screen row.
 */
package com.selrovex.app.session

import com.selrovex.api.generated.models.MobileSubscription

data class HomeSubscription(
    val id: String,
    val planName: String,
    val amount: String,
    val status: String,
) {
    companion object {
        fun from(subscription: MobileSubscription): HomeSubscription {
            // Null or empty parts are dropped before joining, so amount "9.99" with a null
            // currency gives "9.99", while both missing gives the dash fallback below.
            val amount =
                listOf(subscription.amount.orEmpty(), subscription.currency.orEmpty())
                    .filter { it.isNotEmpty() }
                    .joinToString(separator = " ")
            return HomeSubscription(
                id = subscription.id,
                planName = subscription.planName,
                amount = amount.ifEmpty { "—" },
                status = subscription.status.replaceFirstChar { it.uppercase() },
            )
        }
    }
}
