package com.selrovex.api.generated.models

import kotlinx.serialization.Serializable

/**
 * The "subscriptions" key is required; an empty array decodes to an empty list.
 */
@Serializable
data class MobileSubscriptionsResponse(
    val subscriptions: List<MobileSubscription>,
)
