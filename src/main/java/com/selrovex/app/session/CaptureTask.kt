package com.selrovex.app.session

/** One identity-capture screen the verification session hands back. */
sealed interface CaptureTask {
    /** A hosted verification page, shown in a WebView. */
    data class HostedWeb(val url: String) : CaptureTask

    /** The provider's native SDK capture. */
    data class SumsubSdk(val sdkToken: String, val applicantId: String?) : CaptureTask
}
