/*
 * Unit-tests the pure rules of the session package, with no Android runtime or server. It covers
 * form validation and request building, the password policy, the mapping of status strings to
 * decisions and labels, and display formatting for subscriptions, timestamps and sessions. Most
 * checks map a list of inputs and compare the whole list of outputs, so one failure message shows
 * every case.
 */
package com.selrovex.app.session

import com.selrovex.api.generated.models.MobileSession
import com.selrovex.api.generated.models.MobileSubscription
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.ZoneOffset

/** The rules the app rests on: form validation, status mapping and display formatting. */
class RulesTest {
    /**
     * Passes every rule; tests copy it and change one field, so any failure comes from that field.
     * The padded invite code checks trimming in toRequest.
     */
    private val validForm = RegistrationForm(
        email = "a@b.example", password = "Sturdy#Pass2026", confirmPassword = "Sturdy#Pass2026",
        inviteCode = " WELCOME-2026 ", acceptTerms = true, acceptRiskDisclosure = true,
    )

    @Test
    fun registrationRulesAndPasswordPolicy() {
        assertEquals(emptyMap<String, String>(), validForm.validate())
        assertEquals(setOf("email"), validForm.copy(email = "nobody").validate().keys)
        // Each sample breaks exactly one rule: 8 characters, no uppercase, no digit, no symbol.
        // The last sample shows that a space alone satisfies the symbol rule.
        assertEquals(
            listOf(
                "Password must be at least 12 characters.",
                "Password must contain at least one uppercase letter.",
                "Password must contain at least one number.",
                "Password must contain at least one symbol.",
                null,
            ),
            listOf("Short#1A", "lowercase#only1", "NoDigitsHere#!", "NoSymbols1234", "With Space 12").map(PasswordPolicy::validate),
        )
        // A policy failure and a mismatched confirmation show together.
        assertEquals(
            setOf("password", "password_confirm"),
            validForm.copy(password = "short").validate().keys,
        )
        // The email is trimmed and lowercased and the invite code trimmed on the way into the
        // request.
        val request = validForm.copy(email = " Someone@Example.COM ").toRequest()
        assertEquals(listOf("someone@example.com", "WELCOME-2026"), listOf(request.email, request.inviteToken))
    }

    @Test
    fun identityRules() {
        // An empty IdentityDetails fails all eleven fields, keyed by the same names the backend's
        // field errors use.
        assertEquals(
            setOf(
                "first_name", "last_name", "date_of_birth", "nationality", "address_line1", "city", "postal_code",
                "country_code", "employment_status", "source_of_funds", "intended_use",
            ),
            IdentityDetails().validate().keys,
        )
        val details = IdentityDetails(
            firstName = " Mary ", lastName = "Somerville", dateOfBirth = "1980-02-29", nationality = "gb",
            addressLine1 = "1 Road", city = "Jedburgh", postalCode = "TD8", countryCode = "Gb",
            employmentStatus = "RETIRED", sourceOfFunds = "SAVINGS", intendedUse = "SAVINGS", isPoliticallyExposed = true,
        )
        assertEquals(emptyMap<String, String>(), details.validate())
        // Dates need a two-digit month and country codes two letters, so a one-digit month or a
        // digit in the code fails.
        assertEquals(setOf("date_of_birth", "country_code"), details.copy(dateOfBirth = "1980-2-29", countryCode = "G1").validate().keys)
        val request = details.toRequest()
        // toRequest trims names, upper-cases both country fields and maps the exposure flag to
        // PEP.
        assertEquals(listOf("Mary", "GB", "GB", "PEP"), listOf(request.firstName, request.nationality, request.countryCode, request.pepStatus))
        // Underscored values become sentence case with spaces.
        assertEquals("Self employed", IdentityDetails.label("SELF_EMPLOYED"))
    }

    @Test
    fun kycStatusMapsToDecisionAndLabel() {
        // Matching ignores case and surrounding spaces. Pending and blank both mean not started,
        // and submitted and on_hold both mean verifying.
        assertEquals(
            listOf(KycDecision.APPROVED, KycDecision.REJECTED, KycDecision.EXPIRING, KycDecision.NOT_STARTED, KycDecision.NOT_STARTED, KycDecision.VERIFYING, KycDecision.VERIFYING),
            listOf(" Verified ", "failed", "expiring", "pending", "  ", "submitted", "on_hold").map(KycDecision::from),
        )
        // Declined maps to the ACTION tone, as does a blank status. An unknown status falls
        // through to NEUTRAL and keeps its text, with only the first letter capitalised and the
        // underscore left in.
        assertEquals(
            listOf(
                VerificationStatus("Verified", VerificationStatus.Tone.VERIFIED),
                VerificationStatus("Verification in progress", VerificationStatus.Tone.PENDING),
                VerificationStatus("Verification needs attention", VerificationStatus.Tone.ACTION),
                VerificationStatus("Not verified yet", VerificationStatus.Tone.ACTION),
                VerificationStatus("On_hold", VerificationStatus.Tone.NEUTRAL),
            ),
            listOf("APPROVED", "submitted", "declined", "", "on_hold").map(VerificationStatus::from),
        )
    }

    @Test
    fun displayFormatting() {
        // Only amount and currency vary between calls; the fixed status past_due exercises the
        // fallback capitalisation.
        fun subscription(amount: String?, currency: String?) = MobileSubscription(
            "id", "plan", "Premium", "a@b.example", "A", "automatic", "past_due", amount, currency,
            null, null, null, null, null, null, false, null, 0, "0", 0, null,
        )
        // Amount and currency join with a space. A missing or blank part is dropped, and with
        // neither the amount reads as a dash.
        assertEquals(
            listOf("9.99 USD", "9.99", "USD", "—"),
            listOf("9.99" to "USD", "9.99" to null, "" to "USD", null to null).map { (a, c) -> HomeSubscription.from(subscription(a, c)).amount },
        )
        assertEquals("Past_due", HomeSubscription.from(subscription(null, null)).status)

        val formatter = SessionTimestampFormatter(ZoneOffset.UTC)
        // An offset timestamp is converted to the formatter's zone, so 15:07 at +01:00 shows as
        // 14:07 UTC. A timestamp with no offset is returned as given.
        assertEquals("5 Mar 2026 at 14:07", formatter.display("2026-03-05T15:07:00+01:00"))
        assertEquals("2026-03-05T14:07:00", formatter.display("2026-03-05T14:07:00"))

        // Known client names match regardless of case, a blank one becomes Unknown client, and any
        // other name passes through.
        val labels = listOf("MOBILE", "web", "", "kiosk").map {
            MobileSession(1, it, "2026-03-05T14:07:00Z", "bad").toActiveSession(formatter).clientLabel
        }
        assertEquals(listOf("Mobile app", "Web", "Unknown client", "kiosk"), labels)
        val session = MobileSession(1, "web", "2026-03-05T14:07:00Z", "bad").toActiveSession(formatter)
        // An expiry that can't be parsed is shown raw after its prefix instead of failing.
        assertTrue(session.signedInLabel == "Signed in 5 Mar 2026 at 14:07" && session.expiresLabel == "Expires bad")
    }
}
