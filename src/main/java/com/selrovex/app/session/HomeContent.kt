/*
 * Builds one immutable home-screen value from the profile, KYC status and subscription API models.
 * The companion factory reads each source once. It passes the same KYC status to both
 * VerificationStatus.from and KycDecision.from, so the two fields always describe one status. Each
 * subscription is mapped through HomeSubscription.from.
 */
package com.selrovex.app.session

import com.selrovex.api.generated.models.MobileKycStatusResponse
import com.selrovex.api.generated.models.MobileSubscription
import com.selrovex.api.generated.models.MobileUserProfile

/** [MobileUserProfile] + KYC status + subscriptions, shaped for the home screen. */
data class HomeContent(
    val displayName: String,
    val email: String,
    val accountType: String,
    val twoFactorEnabled: Boolean,
    val verification: VerificationStatus,
    val subscriptions: List<HomeSubscription>,
    /** Derived from the account's KYC status. */
    val verificationDecision: KycDecision,
    /** Aggregated balance line; not filled in by [from]. */
    val balanceSummary: String? = null,
) {
    companion object {
        /**
         * A blank or whitespace-only entity name falls back to "Your account". The account type
         * only has its first character uppercased, so "business" becomes "Business" and the rest
         * is kept as it is.
         */
        fun from(
            profile: MobileUserProfile,
            kyc: MobileKycStatusResponse,
            subscriptions: List<MobileSubscription>,
        ): HomeContent =
            HomeContent(
                displayName = profile.entityName.trim().ifEmpty { "Your account" },
                email = profile.email,
                accountType = profile.accountType.replaceFirstChar { it.uppercase() },
                twoFactorEnabled = profile.is2faEnabled,
                verification = VerificationStatus.from(kyc.kycStatus),
                subscriptions = subscriptions.map(HomeSubscription::from),
                verificationDecision = KycDecision.from(kyc.kycStatus),
                balanceSummary = null,
            )
    }
}
