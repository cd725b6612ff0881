/*
 * Holds an error response body for kotlinx.serialization, where type is a URI read through a
 * contextual serializer that the Json instance must register.
 */
package com.selrovex.api.generated.models

import java.net.URI
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON without request_id, code or error still decodes because those default to null, but the
 * other five fields have no default and must be present.
 */
@Serializable
data class ProblemDetail(
  @Contextual @SerialName(value = "type") val type: URI,
  @SerialName(value = "title") val title: String,
  @SerialName(value = "status") val status: Int,
  @SerialName(value = "detail") val detail: String,
  @SerialName(value = "instance") val instance: String,
  @SerialName(value = "request_id") val requestId: String? = null,
  @SerialName(value = "code") val code: String? = null,
  @Deprecated(message = "This property is deprecated.")
  @SerialName(value = "error") val error: String? = null,
)
