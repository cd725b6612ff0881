/*
 * Holds a user's account profile decoded with kotlinx.serialization from snake_case JSON keys,
 * including identity, account and verification statuses, and permission flags.
 */
package com.selrovex.api.generated.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property lacks a default, so under default Json settings each key must be present; only
 * lastLogin may be null, and the statuses stay raw strings.
 */
@Serializable
data class MobileUserProfile(
    val id: Int,
    val email: String,
    @SerialName("entity_name") val entityName: String,
    @SerialName("account_type") val accountType: String,
    @SerialName("account_status") val accountStatus: String,
    @SerialName("kyc_status") val kycStatus: String,
    @SerialName("kyb_status") val kybStatus: String,
    @SerialName("is_2fa_enabled") val is2faEnabled: Boolean,
    @SerialName("is_staff") val isStaff: Boolean,
    @SerialName("is_superuser") val isSuperuser: Boolean,
    @SerialName("is_custodial") val isCustodial: Boolean,
    @SerialName("last_login") val lastLogin: String?
)
