package com.selrovex.api.generated.infrastructure

import kotlinx.serialization.json.Json

object Serializer {
    /** Unknown response fields are ignored, so a newer backend does not break decoding. */
    @JvmStatic
    val kotlinxSerializationJson: Json by lazy {
        Json { ignoreUnknownKeys = true }
    }
}
