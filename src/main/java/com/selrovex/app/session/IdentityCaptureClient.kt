package com.selrovex.app.session

/**
 * Presents a [CaptureTask] and suspends until its [CaptureOutcome] is available.
 * The real implementation is [IdentityCaptureHost].
 */
interface IdentityCaptureClient {
    /**
     * Suspends until an outcome arrives. Cancelling the caller ends the wait without one.
     */
    suspend fun present(task: CaptureTask): CaptureOutcome
}
