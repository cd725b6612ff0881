package com.selrovex.app.session

import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Locale

/** Renders a machine ISO timestamp as a display date in the given zone. */
class SessionTimestampFormatter(private val zone: ZoneId = ZoneId.systemDefault()) {
    /**
     * Locale.UK fixes month abbreviations whatever the device language. HH gives 24-hour time.
     */
    private val pattern = DateTimeFormatter.ofPattern("d MMM yyyy 'at' HH:mm", Locale.UK)

    fun display(isoTimestamp: String): String =
        try {
            // Input must carry an offset or Z. Without one, parsing fails and the raw string is
            // returned.
            OffsetDateTime.parse(isoTimestamp).atZoneSameInstant(zone).format(pattern)
        } catch (e: DateTimeParseException) {
            // Fall back to the raw value.
            isoTimestamp
        }
}
