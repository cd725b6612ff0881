/*
 * Each function checks its fields independently and returns a map from snake_case field key to
 * error message, so every failing field is reported at once; an empty map means the form passed.
 */
package com.selrovex.app.session

// Client-side form validation for the onboarding fields; each map is keyed by field name.

/** Validates the routine registration fields. Empty on success. */
fun RegistrationForm.validate(): Map<String, String> = buildMap {
    // Any value containing '@' passes; no further email format check is made.
    if (!email.contains('@') || email.isBlank()) put("email", "Enter your email address.")
    // A non-null message from PasswordPolicy is recorded under "password".
    PasswordPolicy.validate(password)?.let { put("password", it) }
    if (confirmPassword != password) put("password_confirm", "Passwords do not match.")
    if (!acceptTerms) put("accept_terms", "You must accept the Terms of Service and Privacy Policy.")
    if (!acceptRiskDisclosure) put("accept_risk_disclosure", "You must acknowledge the Risk Disclosure Statement.")
}

/** Validates the personal identity (KYC) fields. Empty on success. */
fun IdentityDetails.validate(): Map<String, String> = buildMap {
    if (firstName.isBlank()) put("first_name", "Enter your first name.")
    if (lastName.isBlank()) put("last_name", "Enter your last name.")
    // Only the digit shape is checked, so "2024-13-45" passes.
    if (!IdentityDetails.isDate(dateOfBirth)) put("date_of_birth", "Enter your date of birth as YYYY-MM-DD.")
    // Either letter case passes, e.g. "gb", and the code is not checked against any list.
    if (!IdentityDetails.isCountry(nationality)) put("nationality", "Enter a 2-letter country code, e.g. GB.")
    if (addressLine1.isBlank()) put("address_line1", "Enter your address.")
    if (city.isBlank()) put("city", "Enter your city or town.")
    if (postalCode.isBlank()) put("postal_code", "Enter your postcode.")
    if (!IdentityDetails.isCountry(countryCode)) put("country_code", "Enter a 2-letter country code, e.g. GB.")
    // Only blankness is checked, not membership in the canonical value lists.
    if (employmentStatus.isBlank()) put("employment_status", "Choose your employment status.")
    if (sourceOfFunds.isBlank()) put("source_of_funds", "Choose where your money comes from.")
    if (intendedUse.isBlank()) put("intended_use", "Choose what you'll use the account for.")
}
