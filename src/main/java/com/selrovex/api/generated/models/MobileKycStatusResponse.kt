package com.selrovex.api.generated.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * KYC/KYB verification status of the account, together with basic account details.
 */
@Serializable
public data class MobileKycStatusResponse(
    @SerialName(value = "kyc_status")
    public val kycStatus: String,
    @SerialName(value = "kyb_status")
    public val kybStatus: String,
    @SerialName(value = "kyc_provider")
    public val kycProvider: String,
    @SerialName(value = "sumsub_applicant_id")
    public val sumsubApplicantId: String,
    @SerialName(value = "didit_session_id")
    public val diditSessionId: String,
    @SerialName(value = "account_status")
    public val accountStatus: String,
    @SerialName(value = "account_type")
    public val accountType: String,
    @SerialName(value = "entity_name")
    public val entityName: String,
    @SerialName(value = "totp_enabled")
    public val totpEnabled: Boolean,
    @SerialName(value = "is_staff")
    public val isStaff: Boolean,
)
