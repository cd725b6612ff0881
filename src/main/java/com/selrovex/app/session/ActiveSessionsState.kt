package com.selrovex.app.session

/** Where the load sits. */
sealed interface ActiveSessionsState {
  /** A load with the spinner shown is in progress. */
  data object Loading : ActiveSessionsState

  /** Loaded: the person's device sign-ins. */
  data class Loaded(val sessions: List<ActiveSession>) : ActiveSessionsState

  /** The load failed (a network/server error the person can retry). */
  data class Failed(val message: String) : ActiveSessionsState
}
