/*
 * Carries one mandate record decoded by kotlinx.serialization, keeping amount, interval, state and
 * timestamps as unparsed strings.
 */
package com.selrovex.api.generated.models

import kotlinx.serialization.Serializable

/**
 * Only orgId, consentedAt and revokedAt accept null, and no field has a default.
 */
@Serializable
public data class MobileMandate(
    public val id: String,
    public val orgId: String?,
    public val orgName: String,
    public val asset: String,
    public val maxAmountPerCharge: String,
    public val interval: String,
    public val state: String,
    public val consentedAt: String?,
    public val revokedAt: String?,
)
