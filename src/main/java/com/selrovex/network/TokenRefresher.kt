package com.selrovex.network

import com.selrovex.api.generated.models.MobileTokenPair
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal val JSON_MEDIA = "application/json".toMediaType()

/**
 * Cambia refresh → (access, refresh) nuevos llamando directamente a `POST /v1/auth/refresh`
 * con el cliente [bareClient].
 *
 * Lanza ante fallos de red; devuelve null ante respuesta no-2xx, cuerpo vacío o JSON inválido.
 */
class TokenRefresher(
    private val baseUrl: String,
    private val bareClient: OkHttpClient,
    private val json: Json,
) {
    fun refresh(refreshToken: String): MobileTokenPair? {
        val payload = json.encodeToString(RefreshRequest.serializer(), RefreshRequest(refreshToken))
        // baseUrl is joined with no separator, so it must end with "/".
        val request = Request.Builder()
            .url("${baseUrl}v1/auth/refresh")
            .post(payload.toRequestBody(JSON_MEDIA))
            .header("X-KV-Client", "mobile")
            .build()

        // `use` closes the response on every path, including the early null returns.
        bareClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return null
            val body = response.body?.string().orEmpty()
            if (body.isBlank()) return null
            // Malformed JSON yields null instead of throwing, like a non-2xx response.
            return runCatching { json.decodeFromString(MobileTokenPair.serializer(), body) }.getOrNull()
        }
    }
}
