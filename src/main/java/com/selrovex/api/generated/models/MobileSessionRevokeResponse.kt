/*
 * Serializable result of a mobile session revoke, holding a revoked flag and an integer id.
 */
package com.selrovex.api.generated.models

import kotlinx.serialization.Serializable

@Serializable
public data class MobileSessionRevokeResponse(
  public val revoked: Boolean,
  public val id: Int
)
