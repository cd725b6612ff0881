package com.selrovex.app.session

import com.selrovex.network.BvnkStartRequest
import com.selrovex.network.RegisterRequest

/**
 * Email is trimmed and lowercased so case variants send the same address. Passwords go exactly as
 * typed, spaces included.
 */
fun RegistrationForm.toRequest(): RegisterRequest =
    RegisterRequest(
        email = email.trim().lowercase(),
        inviteCode = inviteCode.trim(),
        password = password,
        confirmPassword = confirmPassword,
        acceptTerms = acceptTerms,
        acceptRiskDisclosure = acceptRiskDisclosure,
    )

/**
 * Country and nationality are uppercased, so " gb " becomes "GB". The PEP boolean is sent as the
 * string PEP or NOT_PEP.
 */
fun IdentityDetails.toRequest(): BvnkStartRequest =
    BvnkStartRequest(
        firstName = firstName.trim(),
        lastName = lastName.trim(),
        dateOfBirth = dateOfBirth.trim(),
        countryCode = countryCode.trim().uppercase(),
        nationality = nationality.trim().uppercase(),
        addressLine1 = addressLine1.trim(),
        addressLine2 = addressLine2.trim(),
        city = city.trim(),
        postalCode = postalCode.trim(),
        employmentStatus = employmentStatus,
        sourceOfFunds = sourceOfFunds,
        intendedUse = intendedUse,
        pepStatus = if (isPoliticallyExposed) "PEP" else "NOT_PEP",
    )
