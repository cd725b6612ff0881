package com.selrovex.network

/**
 * A typed rejection from an API call, carrying the HTTP status, the error code and message,
 * and any field-keyed validation errors.
 */
class ApiException(
    val statusCode: Int,
    val code: String?,
    override val message: String?,
    /** Field-keyed validation errors, when present. */
    val fieldErrors: Map<String, String> = emptyMap(),
) : Exception(message)
