package com.selrovex.app.session

import com.selrovex.api.generated.models.MobileBvnkCustomerInfo
import com.selrovex.api.generated.models.MobileKycStartResponse
import com.selrovex.network.ApiException
import com.selrovex.network.BvnkStartRequest
import com.selrovex.network.RegisterRequest
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Email is trimmed and lowercased so case variants send the same address. Passwords go exactly as
 * typed, spaces included.
 */
fun RegistrationForm.toRequest(): RegisterRequest =
    RegisterRequest(
        email = email.trim().lowercase(),
        inviteToken = inviteCode.trim(),
        password = password,
        passwordConfirm = confirmPassword,
        acceptTerms = acceptTerms,
        acceptRiskDisclosure = acceptRiskDisclosure,
    )

/**
 * Country and nationality are uppercased, so " gb " becomes "GB". The PEP boolean is sent as the
 * string PEP or NOT_PEP.
 */
fun IdentityDetails.toRequest(): BvnkStartRequest =
    BvnkStartRequest(
        firstName = firstName.trim(),
        lastName = lastName.trim(),
        dateOfBirth = dateOfBirth.trim(),
        countryCode = countryCode.trim().uppercase(),
        nationality = nationality.trim().uppercase(),
        addressLine1 = addressLine1.trim(),
        addressLine2 = addressLine2.trim(),
        city = city.trim(),
        postalCode = postalCode.trim(),
        employmentStatus = employmentStatus,
        sourceOfFunds = sourceOfFunds,
        intendedUse = intendedUse,
        pepStatus = if (isPoliticallyExposed) "PEP" else "NOT_PEP",
    )

/**
 * Drives the whole session lifecycle: login, registration, identity verification,
 * biometric unlock and home.
 *
 * Suspends only on repository calls, a biometric prompt and the spaced KYC poll,
 * which is a suspending delay, not a busy loop.
 */
class SessionController(
    private val repo: SessionRepository,
    private val biometric: BiometricAuthenticator,
    private val capture: IdentityCaptureClient,
    private val biometricPreference: BiometricPreference,
    private val scope: CoroutineScope,
) {
    private val mutableState = MutableStateFlow(SessionUiState())
    val state: StateFlow<SessionUiState> = mutableState.asStateFlow()

    /** Credentials are held only until login resolves, then wiped. */
    private var pendingEmail: String = ""
    private var pendingPassword: String = ""

    /** The screens the identity session greenlit, worked through in order. */
    private var captureQueue: List<CaptureTask> = emptyList()

    // region Entry

    /** Boot: route from the stored session and the advisory enabled-flag. */
    fun start() {
        // With no stored session the biometric flag is not consulted.
        if (!repo.hasStoredSession()) {
            mutableState.update { it.copy(phase = SessionPhase.LOGIN) }
            return
        }
        if (biometricPreference.isEnabled()) {
            // Hold from frame one; never expose home data before an explicit prompt.
            mutableState.update { it.copy(phase = SessionPhase.LOCKED) }
        } else {
            scope.launch { enterHome() }
        }
    }

    /** Unlock tapped: prompt for biometrics, then enter home. */
    fun unlock() {
        // A second tap while a prompt is open is ignored.
        if (mutableState.value.isBusy) return
        scope.launch {
            mutableState.update { it.copy(isBusy = true, errorMessage = null) }
            val outcome = biometric.authenticate()
            // Busy is cleared before routing, so enterHome and the login reset start with it off.
            mutableState.update { it.copy(isBusy = false) }
            when (outcome) {
                BiometricOutcome.SUCCESS -> enterHome()
                BiometricOutcome.FAILED -> mutableState.update {
                    it.copy(errorMessage = "Couldn't verify it's you. Try again, or sign in with your password.")
                }
                // No authenticator: the advisory flag is stale. Fall back to a full password login.
                BiometricOutcome.UNAVAILABLE -> usePasswordInstead()
            }
        }
    }

    /** Escape hatch from the lock screen: drop the session and start fresh. */
    fun usePasswordInstead() {
        repo.clearSession()
        resetToLogin()
    }

    // endregion

    // region Login

    /** Submit the credential step. A 401 with `totp_required` moves to the code step. */
    fun signIn(
        email: String,
        password: String,
    ) {
        if (mutableState.value.isBusy) return
        // Normalised once here; submitTwoFactor reuses this value rather than taking the email
        // again.
        pendingEmail = email.trim().lowercase()
        // Held so the code step can resend it; cleared by enterHome, cancelTwoFactor and
        // resetToLogin.
        pendingPassword = password // held in memory only until this resolves
        scope.launch {
            mutableState.update { it.copy(isBusy = true, errorMessage = null) }
            try {
                repo.login(pendingEmail, pendingPassword, totpCode = null)
                enterHome()
            } catch (e: ApiException) {
                handleLoginError(e, fromTwoFactor = false)
            } catch (e: Exception) {
                mutableState.update { it.copy(errorMessage = NETWORK_ERROR) }
            } finally {
                mutableState.update { it.copy(isBusy = false) }
            }
        }
    }

    /** Submit the TOTP code using the password still held from the credential step. */
    fun submitTwoFactor(code: String) {
        if (mutableState.value.isBusy) return
        scope.launch {
            mutableState.update { it.copy(isBusy = true, errorMessage = null) }
            try {
                repo.login(pendingEmail, pendingPassword, totpCode = code)
                enterHome()
            } catch (e: ApiException) {
                handleLoginError(e, fromTwoFactor = true)
            } catch (e: Exception) {
                mutableState.update { it.copy(errorMessage = NETWORK_ERROR) }
            } finally {
                mutableState.update { it.copy(isBusy = false) }
            }
        }
    }

    /** Back out of the code step; wipe the held password. */
    fun cancelTwoFactor() {
        // Only the password is wiped; the email stays until the next signIn or reset.
        pendingPassword = ""
        mutableState.update { it.copy(loginStep = LoginStep.CREDENTIALS, errorMessage = null) }
    }

    // endregion

    // region Registration

    /** Open the registration form. */
    fun showRegister() {
        mutableState.update {
            it.copy(phase = SessionPhase.REGISTER, registerErrors = emptyMap(), errorMessage = null)
        }
    }

    /** Leave the registration form without an account. */
    fun cancelRegister() {
        mutableState.update {
            it.copy(phase = SessionPhase.LOGIN, registerErrors = emptyMap(), errorMessage = null)
        }
    }

    /** Create the account, sign in with it, then continue into onboarding. */
    fun register(form: RegistrationForm) {
        if (mutableState.value.isBusy) return
        val errors = form.validate()
        if (errors.isNotEmpty()) {
            mutableState.update { it.copy(errorMessage = null, registerErrors = errors) }
            return
        }
        scope.launch {
            mutableState.update { it.copy(isBusy = true, errorMessage = null, registerErrors = emptyMap()) }
            try {
                val registered = repo.register(form.toRequest())
                // The email the server returns is used, not the one typed into the form.
                pendingEmail = registered.email
                pendingPassword = form.password
                // Sign in with the new credentials before onboarding.
                repo.login(registered.email, form.password, totpCode = null)
                // A new account goes to onboarding, not enterHome, so home is not loaded here.
                enterOnboarding()
            } catch (e: ApiException) {
                handleRegisterError(e)
            } catch (e: Exception) {
                mutableState.update { it.copy(errorMessage = NETWORK_ERROR) }
            } finally {
                mutableState.update { it.copy(isBusy = false) }
            }
        }
    }

    /**
     * Show field-level messages when the server names the fields, a message on the
     * invite field for known invite codes, otherwise a plain one.
     */
    private fun handleRegisterError(error: ApiException) {
        // Server field errors take precedence over the invite-code mapping.
        val errors = error.fieldErrors
        if (errors.isNotEmpty()) {
            mutableState.update { it.copy(errorMessage = null, registerErrors = errors) }
            return
        }
        // Known, actionable account-creation codes get their sentence here, against the
        // one field they belong to.
        val actionable = when (error.code) {
            "invite_used" -> "That invitation has already been used."
            "invite_required" -> "You need an invitation code to create an account. Enter the code you were sent."
            "invalid_token" -> "That invitation code isn't valid. Check it and try again."
            "invite_expired" -> "That invitation has expired. Ask for a new one."
            else -> null
        }
        if (actionable != null) {
            // Replaces all field errors with the single invite message.
            mutableState.update { it.copy(registerErrors = mapOf(INVITE_FIELD to actionable)) }
            return
        }
        mutableState.update {
            it.copy(errorMessage = error.message ?: GENERIC_ERROR)
        }
    }

    // endregion

    // region Identity session and onboarding

    /** Enter the onboarding flow at the intro, then settle the decision. */
    private suspend fun enterOnboarding() {
        mutableState.update {
            it.copy(
                phase = SessionPhase.ONBOARDING,
                onboarding = OnboardingUiState(step = OnboardingStep.INTRO),
            )
        }
        // On a status read failure this returns the fresh intro state's decision and sets the
        // onboarding error.
        val decision = readDecision()
        if (decision == KycDecision.APPROVED) {
            // Already approved: straight to biometric enrolment.
            offerBiometricEnrolment()
        } else {
            // The step stays INTRO; only the decision is recorded.
            updateOnboarding { it.copy(decision = decision) }
        }
    }

    /** Begin, continue, or retry: move from the intro to the details form. */
    fun beginVerification() {
        updateOnboarding { it.copy(step = OnboardingStep.DETAILS, errorMessage = null, fieldErrors = emptyMap()) }
    }

    /** Validate the details, open the identity session, then work through its captures. */
    fun submitIdentity(details: IdentityDetails) {
        // Uses the onboarding busy flag, separate from the session-level one.
        if (mutableState.value.onboarding.isBusy) return
        val errors = details.validate()
        if (errors.isNotEmpty()) {
            updateOnboarding { it.copy(errorMessage = null, fieldErrors = errors) }
            return
        }
        scope.launch {
            updateOnboarding { it.copy(isBusy = true, errorMessage = null, fieldErrors = emptyMap()) }
            val opened = try {
                captureQueue = openVerificationSession(details)
                true
            } catch (e: ApiException) {
                updateOnboarding { it.copy(errorMessage = e.message ?: GENERIC_ERROR) }
                false
            } catch (e: Exception) {
                updateOnboarding { it.copy(errorMessage = NETWORK_ERROR) }
                false
            }
            // Cleared on both paths before leaving, so a failed open leaves the form usable with
            // its error.
            updateOnboarding { it.copy(isBusy = false) }
            if (!opened) return@launch
            updateOnboarding {
                // The total comes from the queue just built; an empty queue completes at once.
                it.copy(step = OnboardingStep.CAPTURE, capturesTotal = captureQueue.size, capturesDone = 0)
            }
            runCaptures()
        }
    }

    /** Start provider onboarding and KYC, and collect the capture screens they hand back. */
    @Throws(IOException::class)
    private suspend fun openVerificationSession(details: IdentityDetails): List<CaptureTask> {
        val customer: MobileBvnkCustomerInfo = repo.startProviderOnboarding(details.toRequest())
        val started: MobileKycStartResponse = repo.startKyc()
        return buildList {
            // The provider's own link is queued first and skipped when blank. For example, a link
            // plus an SDK token gives two tasks; a blank link with no token and no URL gives none,
            // and runCaptures goes straight to STATUS.
            customer.verificationLink.takeUnless { it.isBlank() }?.let { add(CaptureTask.HostedWeb(it)) }
            val sdkToken = started.sdkToken
            val verificationUrl = started.verificationUrl
            // Prefer the native SDK; fall back to the hosted page.
            if (!sdkToken.isNullOrBlank()) {
                // The SDK task wins whenever the token is non-blank; the hosted URL is used only
                // when the token is null or blank.
                add(CaptureTask.SumsubSdk(sdkToken, started.applicantId))
            } else if (!verificationUrl.isNullOrBlank()) {
                add(CaptureTask.HostedWeb(verificationUrl))
            }
        }
    }

    /** Work through the greenlit screens in order, then settle the decision. */
    private suspend fun runCaptures() {
        var needsWebFallback = false
        for (task in captureQueue) {
            when (capture.present(task)) {
                CaptureOutcome.COMPLETED -> Unit
                // An unavailable screen does not stop the queue: it still counts as done and only
                // flags the web fallback for the status step.
                CaptureOutcome.UNAVAILABLE -> needsWebFallback = true
                // Progress is not advanced and captureQueue is kept, so the details form shows
                // with the resumable message.
                CaptureOutcome.CANCELLED, CaptureOutcome.FAILED -> {
                    // One retryable, non-locking state: the work is resumable.
                    updateOnboarding {
                        it.copy(
                            step = OnboardingStep.DETAILS,
                            errorMessage = "Verification wasn't finished. You can pick up where you left off.",
                        )
                    }
                    return
                }
            }
            updateOnboarding { it.copy(capturesDone = it.capturesDone + 1) }
        }
        updateOnboarding {
            // The counter restarts for this status step.
            it.copy(step = OnboardingStep.STATUS, captureUnavailable = needsWebFallback, checks = 0)
        }
        pollDecision()
    }

    /** Re-read the decision, polling while the provider reports it as verifying. */
    private suspend fun pollDecision() {
        // At most MAX_CHECKS reads, with a delay after each VERIFYING answer, including the last.
        // For example, 24 × 5,000 ms gives about 120 s of waiting plus request time.
        repeat(MAX_CHECKS) {
            // Checked before every read, so a poll stops once the user leaves the status step,
            // dismisses, retries or signs out.
            if (!isAwaitingDecision()) return
            val decision = readDecision()
            updateOnboarding { it.copy(decision = decision, checks = it.checks + 1) }
            when (decision) {
                KycDecision.APPROVED -> {
                    offerBiometricEnrolment()
                    return
                }
                // Any decision other than APPROVED or VERIFYING ends polling without changing the
                // step.
                KycDecision.VERIFYING -> delay(POLL_INTERVAL_MS)
                else -> return
            }
        }
    }

    private fun isAwaitingDecision(): Boolean =
        mutableState.value.let { it.phase == SessionPhase.ONBOARDING && it.onboarding.step == OnboardingStep.STATUS }

    /** Re-read the decision on request. */
    fun refreshVerificationStatus() {
        if (mutableState.value.onboarding.isBusy) return
        scope.launch {
            updateOnboarding { it.copy(isBusy = true, errorMessage = null) }
            val decision = readDecision()
            // Manual refreshes count towards checks as polls do.
            updateOnboarding { it.copy(decision = decision, isBusy = false, checks = it.checks + 1) }
            if (decision == KycDecision.APPROVED) offerBiometricEnrolment()
        }
    }

    /** Retry after a non-locking state, re-showing the details form. */
    fun retryVerification() {
        captureQueue = emptyList()
        updateOnboarding {
            // A fresh state drops error, progress and checks, keeping only decision and
            // canDismiss.
            OnboardingUiState(step = OnboardingStep.DETAILS, decision = it.decision, canDismiss = it.canDismiss)
        }
    }

    /**
     * The server's view of where the identity session stands: the account's KYC status,
     * and the provider onboarding status while the account still reports not started.
     */
    private suspend fun readDecision(): KycDecision {
        // If the account status cannot be read, the decision already held in state is kept and the
        // provider status is not asked.
        val accountDecision = try {
            KycDecision.from(repo.kycStatus().kycStatus)
        } catch (e: Exception) {
            updateOnboarding { it.copy(errorMessage = NETWORK_ERROR) }
            return mutableState.value.onboarding.decision
        }
        // The provider status is consulted only while the account reports NOT_STARTED; any other
        // account answer wins.
        if (accountDecision != KycDecision.NOT_STARTED) return accountDecision
        return try {
            KycDecision.from(repo.providerOnboardingStatus().kycStatus)
        } catch (e: Exception) {
            // Fall back to the account's own answer.
            accountDecision
        }
    }

    private fun offerBiometricEnrolment() {
        // Only the phase changes; onboarding state is left as it was.
        mutableState.update { it.copy(phase = SessionPhase.BIOMETRIC_OFFER, errorMessage = null) }
    }

    // endregion

    // region Biometric enrolment

    /** Enrol: prove the unlock works before trusting the flag. */
    fun enrolBiometrics() {
        if (mutableState.value.isBusy) return
        scope.launch {
            mutableState.update { it.copy(isBusy = true, errorMessage = null) }
            val outcome = biometric.authenticate()
            mutableState.update { it.copy(isBusy = false) }
            when (outcome) {
                BiometricOutcome.SUCCESS -> {
                    // The flag is turned on only after a successful prompt.
                    biometricPreference.setEnabled(true)
                    enterHome()
                }
                BiometricOutcome.FAILED -> mutableState.update {
                    it.copy(errorMessage = "Couldn't verify it's you. Try again, or skip for now.")
                }
                BiometricOutcome.UNAVAILABLE -> {
                    // Nothing is enrolled on this device: never turn the option on.
                    biometricPreference.setEnabled(false)
                    enterHome()
                }
            }
        }
    }

    /** "Not now": enter the account with the option left off. */
    fun skipBiometricEnrolment() {
        // Declining writes false, so a previously stored true cannot survive.
        biometricPreference.setEnabled(false)
        scope.launch { enterHome() }
    }

    // endregion

    // region Home

    /** Pull-to-refresh: reload the home content. */
    fun refreshHome() {
        scope.launch {
            mutableState.update { it.copy(homeRefreshing = true) }
            loadHome()
            mutableState.update { it.copy(homeRefreshing = false) }
        }
    }

    /** End the session and return to the login step. */
    fun signOut() {
        scope.launch {
            mutableState.update { it.copy(isBusy = true) }
            // runCatching swallows a failed logout; resetToLogin then clears isBusy by replacing
            // the state.
            runCatching { repo.logout() } // a failed logout still returns to login
            resetToLogin()
        }
    }

    private suspend fun enterHome() {
        // The password has served its purpose once the account authenticates.
        pendingPassword = ""
        mutableState.update { it.copy(loginStep = LoginStep.CREDENTIALS, errorMessage = null) }
        // False means the session was already cleared and the user sent to login. Other load
        // failures return true, so routing uses whatever home content is held.
        if (!loadHome()) return
        // An approved user comes straight to home; anyone else resumes the identity session.
        when (val decision = mutableState.value.home?.verificationDecision) {
            // A null home (first load failed) or no decision goes to HOME, where homeError carries
            // the message.
            null, KycDecision.APPROVED -> mutableState.update { it.copy(phase = SessionPhase.HOME) }
            else -> resumeVerification(decision)
        }
    }

    /** Re-enter the onboarding flow at the right step. */
    private suspend fun resumeVerification(decision: KycDecision) {
        // NOT_STARTED restarts at the intro; any other unapproved decision shows the status step.
        val step = if (decision == KycDecision.NOT_STARTED) OnboardingStep.INTRO else OnboardingStep.STATUS
        captureQueue = emptyList()
        mutableState.update {
            it.copy(
                phase = SessionPhase.ONBOARDING,
                onboarding = OnboardingUiState(step = step, decision = decision, canDismiss = true),
            )
        }
        // The poll runs in its own coroutine so enterHome returns at once; only VERIFYING polls.
        if (decision == KycDecision.VERIFYING) scope.launch { pollDecision() }
    }

    /** Close the verification flow back to home, when the flow allows it. */
    fun dismissVerification() {
        // canDismiss is set true only by resumeVerification; otherwise the value comes from
        // OnboardingUiState's default or is carried over by retryVerification.
        if (!mutableState.value.onboarding.canDismiss) return
        mutableState.update { it.copy(phase = SessionPhase.HOME) }
    }

    /** Load the home content; returns false when the session expired and the user was sent to login. */
    private suspend fun loadHome(): Boolean {
        // Cleared first so a successful reload removes any earlier message.
        mutableState.update { it.copy(homeError = null) }
        try {
            val content = repo.loadHome()
            mutableState.update { it.copy(home = content) }
            return true
        } catch (e: ApiException) {
            // A 401 also clears the stored session through usePasswordInstead.
            if (e.statusCode == HTTP_UNAUTHORIZED) {
                // An expired session is never "data unavailable": sweep to login.
                usePasswordInstead()
                return false
            }
            // Existing home content is kept; the message depends on whether any was loaded.
            mutableState.update { it.copy(homeError = homeErrorFor(it.home)) }
        } catch (e: Exception) {
            mutableState.update { it.copy(homeError = homeErrorFor(it.home)) }
        }
        return true
    }

    // endregion

    // region Helpers

    private fun handleLoginError(
        error: ApiException,
        fromTwoFactor: Boolean,
    ) {
        when {
            // The 401 that asks for a code is a second step, not a failure.
            !fromTwoFactor && error.statusCode == HTTP_UNAUTHORIZED && error.code == CODE_TOTP_REQUIRED -> {
                mutableState.update { it.copy(loginStep = LoginStep.TWO_FACTOR, errorMessage = null) }
            }
            // Only the code step gets the rate-limit message; a 429 on the credential step shows
            // the server message or GENERIC_ERROR.
            fromTwoFactor && error.statusCode == HTTP_TOO_MANY_REQUESTS ->
                mutableState.update {
                    it.copy(errorMessage = "Too many attempts. Wait a few minutes, then try again.")
                }
            error.statusCode == HTTP_UNAUTHORIZED ->
                mutableState.update {
                    it.copy(
                        errorMessage =
                            if (fromTwoFactor) {
                                "That code wasn't right. Check your authenticator and try again."
                            } else {
                                "That email or password wasn't right."
                            },
                    )
                }
            else -> mutableState.update {
                it.copy(errorMessage = error.message ?: GENERIC_ERROR)
            }
        }
    }

    private fun resetToLogin() {
        pendingEmail = ""
        pendingPassword = ""
        captureQueue = emptyList()
        // Replaces the whole state rather than copying it, so busy flags, errors, home content and
        // onboarding progress are all dropped.
        mutableState.value = SessionUiState(phase = SessionPhase.LOGIN)
    }

    private fun updateOnboarding(transform: (OnboardingUiState) -> OnboardingUiState) {
        // MutableStateFlow.update may run its lambda more than once under contention, so transform
        // must be a pure function of the onboarding state it is given.
        mutableState.update { it.copy(onboarding = transform(it.onboarding)) }
    }

    /**
     * Null means nothing has loaded yet, so the message asks for a pull-down retry.
     */
    private fun homeErrorFor(current: HomeContent?): String =
        if (current == null) {
            "We couldn't load your details. Pull down to try again."
        } else {
            "Couldn't refresh just now."
        }

    // endregion

    private companion object {
        const val HTTP_UNAUTHORIZED = 401
        const val HTTP_TOO_MANY_REQUESTS = 429

        /** Error `code` naming the second login step. */
        const val CODE_TOTP_REQUIRED = "totp_required"

        const val INVITE_FIELD = "invite_token"

        const val NETWORK_ERROR = "Couldn't connect. Check your connection and try again."
        const val GENERIC_ERROR = "Something went wrong. Please try again."

        // Spaced checks, not a busy loop.
        const val POLL_INTERVAL_MS = 5_000L
        /**
         * 24 checks × 5,000 ms = 120 s.
         */
        const val MAX_CHECKS = 24 // ~2 minutes of polling
    }
}
