package com.selrovex.app.session

/** How a [CaptureTask] ended on its surface. */
enum class CaptureOutcome {
    COMPLETED,
    UNAVAILABLE,
    CANCELLED,
    FAILED,
}
