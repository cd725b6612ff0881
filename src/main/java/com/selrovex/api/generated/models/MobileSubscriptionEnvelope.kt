/*
 * Serializable wrapper that nests one MobileSubscription under the JSON key subscription.
 */
package com.selrovex.api.generated.models

import kotlinx.serialization.Serializable

@Serializable
public data class MobileSubscriptionEnvelope(
  public val subscription: MobileSubscription
)
