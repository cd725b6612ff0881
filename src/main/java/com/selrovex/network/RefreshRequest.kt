package com.selrovex.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Body of `POST v1/auth/refresh`. */
@Serializable
data class RefreshRequest(
    @SerialName("refresh_token") val refreshToken: String,
)
