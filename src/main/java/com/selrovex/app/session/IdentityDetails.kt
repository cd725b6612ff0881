package com.selrovex.app.session

/**
 * Personal identity (the KYC fields): who you are and where you live. Dates are ISO yyyy-MM-dd,
 * country codes two letters.
 *
 * [EMPLOYMENT], [SOURCE_OF_FUNDS] and [INTENDED_USE] are the canonical value lists.
 */
data class IdentityDetails(
    val firstName: String = "",
    val lastName: String = "",
    val dateOfBirth: String = "",
    val nationality: String = "",
    val addressLine1: String = "",
    val addressLine2: String = "",
    val city: String = "",
    val postalCode: String = "",
    val countryCode: String = "",
    val employmentStatus: String = "",
    val sourceOfFunds: String = "",
    val intendedUse: String = "",
    val isPoliticallyExposed: Boolean = false,
) {
    companion object {
        val EMPLOYMENT = listOf("SALARIED", "SELF_EMPLOYED", "UNEMPLOYED", "RETIRED", "STUDENT")
        val SOURCE_OF_FUNDS = listOf("SALARY", "SAVINGS", "INVESTMENTS", "BUSINESS_INCOME", "INHERITANCE")
        val INTENDED_USE = listOf("GOODS_SERVICES", "INVESTMENT", "SAVINGS", "REMITTANCE")

        /**
         * Checks shape only, so "2024-13-45" passes; matches() needs the whole string, so
         * surrounding spaces fail.
         */
        private val DATE_PATTERN = Regex("\\d{4}-\\d{2}-\\d{2}")
        /**
         * Any two letters pass, in either case: "gb" and "GB" both match.
         */
        private val COUNTRY_PATTERN = Regex("[A-Za-z]{2}")

        internal fun isDate(value: String): Boolean = DATE_PATTERN.matches(value)
        internal fun isCountry(value: String): Boolean = COUNTRY_PATTERN.matches(value)

        /** A display label for a canonical value, e.g. "SELF_EMPLOYED" -> "Self employed". */
        fun label(value: String): String =
            value.replace('_', ' ').lowercase().replaceFirstChar { it.uppercase() }
    }
}
