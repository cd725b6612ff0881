package com.selrovex.app.session

/**
 * The KYC flow's decision state, derived from the account's KYC status string. NOT_STARTED shows
 * the capture entry point, VERIFYING the wait, then APPROVED or REJECTED. EXPIRING re-presents the
 * capture flow.
 */
enum class KycDecision {
    /** No documents submitted yet: show the capture entry point. */
    NOT_STARTED,

    /** Submitted and awaiting a decision: show the wait. */
    VERIFYING,

    /** Identity approved. */
    APPROVED,

    /** Rejected or not completed. */
    REJECTED,

    /** Previously approved but expiring: re-present capture. */
    EXPIRING,
    ;

    companion object {
        /**
         * Input is trimmed and lower-cased, so " Verified " is APPROVED and a whitespace-only
         * status is NOT_STARTED.
         */
        fun from(kycStatus: String): KycDecision =
            when (kycStatus.trim().lowercase()) {
                "verified" -> APPROVED
                "failed" -> REJECTED
                "expiring" -> EXPIRING
                "pending" -> NOT_STARTED
                "" -> NOT_STARTED
                // "submitted" and any unknown status read as verifying, not terminal.
                else -> VERIFYING
            }
    }
}
