package com.selrovex.api.generated.infrastructure

import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.contextual

object Serializer {
    /** Serializers the generated APIs need that kotlinx has none of: free-form `Any` values. */
    @JvmStatic
    val kotlinxSerializationAdapters = SerializersModule {
        contextual(Any::class, AnyAdapter)
    }

    /** Unknown response fields are ignored, so a newer backend does not break decoding. */
    @JvmStatic
    val kotlinxSerializationJson: Json by lazy {
        Json {
            ignoreUnknownKeys = true
            serializersModule = kotlinxSerializationAdapters
        }
    }
}
