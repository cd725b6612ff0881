/*
 * Serializable step-up reply carrying a token and its integer expiry, read from the snake_case
 * JSON keys step_up_token and expires_at.
 */
package com.selrovex.api.generated.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class MobileStepUpResponse(
  @SerialName(value = "step_up_token")
  public val stepUpToken: String,
  @SerialName(value = "expires_at")
  public val expiresAt: Int
)
