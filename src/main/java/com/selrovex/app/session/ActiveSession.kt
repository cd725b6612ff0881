package com.selrovex.app.session

/** A device signed in to the person's account, in the display-ready shape the screen shows. */
data class ActiveSession(
  val id: Int,
  /** Where the sign-in came from ("Mobile app", "Web", …). */
  val clientLabel: String,
  /** When it started, prefixed with "Signed in ". */
  val signedInLabel: String,
  /** When it expires, prefixed with "Expires ". */
  val expiresLabel: String,
)
