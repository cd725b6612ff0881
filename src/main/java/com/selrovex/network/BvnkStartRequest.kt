package com.selrovex.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Body of `POST v1/onboarding/bvnk/start/`: the person's identity details, snake_case keys. */
@Serializable
data class BvnkStartRequest(
    @SerialName("first_name") val firstName: String,
    @SerialName("last_name") val lastName: String,
    @SerialName("date_of_birth") val dateOfBirth: String,
    @SerialName("country_code") val countryCode: String,
    val nationality: String,
    @SerialName("address_line1") val addressLine1: String,
    @SerialName("address_line2") val addressLine2: String,
    val city: String,
    @SerialName("postal_code") val postalCode: String,
    @SerialName("employment_status") val employmentStatus: String,
    @SerialName("source_of_funds") val sourceOfFunds: String,
    @SerialName("intended_use") val intendedUse: String,
    @SerialName("pep_status") val pepStatus: String,
)
