/*
 * Holds a base URL for API clients, checked at construction, plus preset development and staging
 * instances.
 */
package com.selrovex.network

data class ApiConfig internal constructor(val baseUrl: String) {
    init {
        // A URL without a trailing slash throws IllegalArgumentException at construction.
        require(baseUrl.endsWith("/")) { "baseUrl must end with '/' (Retrofit requirement)" }
    }

    companion object {
        /** Development. */
        val DEV = ApiConfig("https://dev.api.selrovex.example/")

        /** Staging. */
        val STAGING = ApiConfig("https://staging.api.selrovex.example/")
    }
}
