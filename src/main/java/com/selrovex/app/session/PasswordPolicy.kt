package com.selrovex.app.session

object PasswordPolicy {
    private const val MIN_LENGTH = 12
    /**
     * Both SUMMARY and the length message repeat 12 literally, so they must change together with
     * MIN_LENGTH.
     */
    const val SUMMARY = "At least 12 characters, with an uppercase letter, a number and a symbol."

    // Returns the first unmet rule as a message, or null when the password is acceptable.
    fun validate(password: String): String? = when {
        password.length < MIN_LENGTH -> "Password must be at least 12 characters."
        password.none(Char::isUpperCase) -> "Password must contain at least one uppercase letter."
        password.none(Char::isDigit) -> "Password must contain at least one number."
        // Any character that is neither letter nor digit counts as a symbol, whitespace included.
        password.none { !it.isLetterOrDigit() } -> "Password must contain at least one symbol."
        else -> null
    }
}
