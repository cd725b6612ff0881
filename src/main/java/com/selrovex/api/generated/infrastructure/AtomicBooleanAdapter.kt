/*
 * Lets kotlinx.serialization read and write an AtomicBoolean as a plain JSON boolean, so a model
 * field of that type appears as true or false.
 */
package com.selrovex.api.generated.infrastructure

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.util.concurrent.atomic.AtomicBoolean

object AtomicBooleanAdapter : KSerializer<AtomicBoolean> {

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("AtomicBoolean", PrimitiveKind.BOOLEAN)

    override fun serialize(encoder: Encoder, value: AtomicBoolean) = encoder.encodeBoolean(value.get())

    /**
     * Each decode yields a new AtomicBoolean, and serialize writes the value held at that moment.
     */
    override fun deserialize(decoder: Decoder) = AtomicBoolean(decoder.decodeBoolean())

}
