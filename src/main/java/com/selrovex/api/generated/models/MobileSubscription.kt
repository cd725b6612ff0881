/*
 * Holds one subscription record as plain serializable values; amounts, timestamps, mode and status
 * stay strings, so any parsing or checking happens wherever the record is used.
 */
package com.selrovex.api.generated.models

import kotlinx.serialization.Serializable

/**
 * No property has a default, so the generated serializer requires every key when decoding,
 * nullable ones included, unless the Json instance is set to read missing nullable keys as null.
 */
@Serializable
public data class MobileSubscription(
    public val id: String,
    public val planId: String,
    public val planName: String,
    public val customerEmail: String,
    public val customerName: String,
    public val collectionMode: String,
    public val status: String,
    public val amount: String?,
    public val currency: String?,
    public val startAt: String?,
    public val currentPeriodStart: String?,
    public val currentPeriodEnd: String?,
    public val nextRunAt: String?,
    public val trialEnd: String?,
    public val endsAt: String?,
    public val cancelAtPeriodEnd: Boolean,
    public val canceledAt: String?,
    public val periodsBilled: Int,
    public val creditAmount: String,
    public val dunningAttempt: Int,
    public val mandateId: String?,
)
