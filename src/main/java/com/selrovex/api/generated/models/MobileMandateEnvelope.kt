/*
 * Wraps a single mandate under a "mandate" key for serialized payloads.
 */
package com.selrovex.api.generated.models

import kotlinx.serialization.Serializable

@Serializable
public data class MobileMandateEnvelope(
    public val mandate: MobileMandate,
)
