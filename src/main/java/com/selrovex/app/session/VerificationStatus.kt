package com.selrovex.app.session

/**
 * Reduces backend `kyc_status` strings to a small set of states the UI can
 * render with a consistent visual tone. A status that isn't recognised is
 * shown as given, with its first letter capitalised.
 */
data class VerificationStatus(
    val label: String,
    val tone: Tone,
) {
    enum class Tone { VERIFIED, PENDING, ACTION, NEUTRAL }

    companion object {
        /**
         * Matching ignores case, and an empty status counts as not verified. Unknown values keep
         * their own casing past the first letter, e.g. "on_hold" becomes "On_hold" with NEUTRAL
         * tone.
         */
        fun from(kycStatus: String): VerificationStatus =
            when (kycStatus.lowercase()) {
                "verified", "active", "approved" -> VerificationStatus("Verified", Tone.VERIFIED)
                "pending", "in_review", "submitted", "processing" ->
                    VerificationStatus("Verification in progress", Tone.PENDING)
                "failed", "rejected", "declined" ->
                    VerificationStatus("Verification needs attention", Tone.ACTION)
                "unverified", "", "none", "not_started" ->
                    VerificationStatus("Not verified yet", Tone.ACTION)
                else -> VerificationStatus(kycStatus.replaceFirstChar { it.uppercase() }, Tone.NEUTRAL)
            }
    }
}
