package com.selrovex.app.session

/** What Your sessions renders: the load, the sign-out awaiting confirmation, the one in flight and its error. */
data class ActiveSessionsUiState(
  val state: ActiveSessionsState = ActiveSessionsState.Loading,
  val pendingSignOut: ActiveSession? = null,
  val signingOutSessionId: Int? = null,
  val actionError: String? = null,
)
