package com.selrovex.app.session

import com.selrovex.api.generated.models.MobileSession
import java.util.Locale

/**
 * Display mapping for the person's own device sign-ins: the MobileSession → [ActiveSession]
 * conversion and the client label. Known client kinds get a readable name; anything else is shown
 * as the server sent it.
 */
private fun clientLabel(client: String): String =
  when (client.lowercase(Locale.UK)) {
    "mobile" -> "Mobile app"
    "web" -> "Web"
    "" -> "Unknown client"
    else -> client
  }

/** Raw [MobileSession] → display-ready [ActiveSession]. */
fun MobileSession.toActiveSession(formatter: SessionTimestampFormatter): ActiveSession =
  ActiveSession(
    id = id,
    clientLabel = clientLabel(client),
    signedInLabel = "Signed in " + formatter.display(createdAt),
    expiresLabel = "Expires " + formatter.display(expiresAt),
  )
