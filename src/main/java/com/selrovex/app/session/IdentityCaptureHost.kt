package com.selrovex.app.session

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Real [IdentityCaptureClient]: [present] publishes the live [CaptureTask] via [active]
 * and suspends until [finish] completes it with the capture outcome.
 */
class IdentityCaptureHost : IdentityCaptureClient {

    private val _active = MutableStateFlow<CaptureTask?>(null)
    val active: StateFlow<CaptureTask?> = _active.asStateFlow()

    /**
     * Holds at most one in-flight call, and a new present replaces it: the earlier call is
     * cancelled, so its caller does not wait forever.
     */
    private var pending: CancellableContinuation<CaptureOutcome>? = null

    override suspend fun present(task: CaptureTask): CaptureOutcome =
        suspendCancellableCoroutine { continuation ->
            pending?.cancel()
            pending = continuation
            // The continuation is stored before the task is published, so a finish triggered by an
            // observer of active finds it.
            _active.value = task
            continuation.invokeOnCancellation {
                // Only while it is still the pending call, so a replaced call leaves the newer one.
                if (pending === continuation) {
                    pending = null
                    _active.value = null
                }
            }
        }

    /** Completes the in-flight [present] call (if any) and clears the active task. */
    fun finish(outcome: CaptureOutcome) {
        // Clears state before resuming, so code resumed by the outcome can start another present
        // without it being wiped. The isActive check skips calls that were already cancelled.
        val continuation = pending
        pending = null
        _active.value = null
        if (continuation != null && continuation.isActive) {
            continuation.resume(outcome)
        }
    }
}
