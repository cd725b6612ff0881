package com.selrovex.app.session

import com.selrovex.network.ApiException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The client state machine behind Your sessions. It talks to the backend only through the
 * [SessionRepository] seam and runs its work in its own [CoroutineScope].
 *
 * An expired session (401) escalates through [onSessionExpired] instead of showing an error; a
 * sign-out answered with 404 re-loads quietly. Errors are shown in plain language, never as status
 * codes.
 *
 * Dates are rendered through [formatter].
 */
class ActiveSessionsController(
  private val repo: SessionRepository,
  private val scope: CoroutineScope,
  private val formatter: SessionTimestampFormatter = SessionTimestampFormatter(),
  private val onSessionExpired: () -> Unit,
) {
  private val mutableState = MutableStateFlow(ActiveSessionsUiState())
  val state: StateFlow<ActiveSessionsUiState> = mutableState.asStateFlow()

  /** Loads (or re-loads) the list. [showSpinner] is true for the cold open, false for a silent
   *  re-load after a sign-out. */
  fun load(showSpinner: Boolean = true) {
    scope.launch {
      // A silent re-load leaves the current list on screen until the new one arrives.
      if (showSpinner) {
        mutableState.update { it.copy(state = ActiveSessionsState.Loading) }
      }
      try {
        val sessions = repo.activeSessions().map { it.toActiveSession(formatter) }
        mutableState.update { it.copy(state = ActiveSessionsState.Loaded(sessions)) }
      } catch (e: ApiException) {
        // A 401 leaves the state as it was and hands off to onSessionExpired rather than showing
        // Failed.
        if (e.statusCode == HTTP_UNAUTHORIZED) {
          onSessionExpired()
        } else {
          showLoadFailure()
        }
      } catch (e: Exception) {
        showLoadFailure()
      }
    }
  }

  fun requestSignOut(session: ActiveSession) {
    // Opening a new confirmation clears any earlier sign-out error.
    mutableState.update { it.copy(pendingSignOut = session, actionError = null) }
  }

  fun cancelSignOut() {
    mutableState.update { it.copy(pendingSignOut = null) }
  }

  fun confirmSignOut() {
    // Captures the target before the update below clears pendingSignOut; with nothing pending this
    // does nothing.
    val target = mutableState.value.pendingSignOut ?: return
    mutableState.update {
      it.copy(pendingSignOut = null, signingOutSessionId = target.id, actionError = null)
    }
    scope.launch {
      var sessionExpired = false
      try {
        repo.revokeSession(target.id)
      } catch (e: ApiException) {
        when (e.statusCode) {
          HTTP_UNAUTHORIZED -> sessionExpired = true
          // Already signed out elsewhere — the row is gone either way.
          HTTP_NOT_FOUND -> Unit
          else -> mutableState.update { it.copy(actionError = SIGN_OUT_ERROR) }
        }
      } catch (e: Exception) {
        mutableState.update { it.copy(actionError = SIGN_OUT_ERROR) }
      }
      // Cleared on every outcome, before any re-load or escalation, so the row never stays marked
      // as signing out.
      mutableState.update { it.copy(signingOutSessionId = null) }
      when {
        sessionExpired -> onSessionExpired()
        // Re-loads only when no error was recorded above, so a 404 still refreshes the list while
        // a failed sign-out keeps the row and its message.
        mutableState.value.actionError == null -> load(showSpinner = false)
        else -> Unit
      }
    }
  }

  private fun showLoadFailure() {
    mutableState.update { it.copy(state = ActiveSessionsState.Failed(LOAD_ERROR)) }
  }

  private companion object {
    const val HTTP_UNAUTHORIZED = 401
    const val HTTP_NOT_FOUND = 404
    const val LOAD_ERROR =
      "We couldn't load where you're signed in. Check your connection and try again."
    const val SIGN_OUT_ERROR = "We couldn't sign that device out. Try again in a moment."
  }
}
