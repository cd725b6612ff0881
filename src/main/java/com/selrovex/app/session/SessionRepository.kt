/*
 * Declares the account, verification and session operations the app relies on: registration,
 * login, home content, logout, stored-session checks, KYC and provider onboarding, and listing or
 * revoking active sessions. All but hasStoredSession and clearSession suspend, so they must be
 * called from a coroutine.
 */
package com.selrovex.app.session

import com.selrovex.api.generated.models.MobileBvnkCustomerInfo
import com.selrovex.api.generated.models.MobileBvnkStatusResponse
import com.selrovex.api.generated.models.MobileKycStartResponse
import com.selrovex.api.generated.models.MobileKycStatusResponse
import com.selrovex.api.generated.models.MobileLoginResponse
import com.selrovex.api.generated.models.MobileRegisterResponse
import com.selrovex.api.generated.models.MobileSession
import com.selrovex.network.BvnkStartRequest
import com.selrovex.network.RegisterRequest
import java.io.IOException

/** The app-side session engine. */
interface SessionRepository {
    @Throws(IOException::class)
    suspend fun register(request: RegisterRequest): MobileRegisterResponse
    /**
     * totpCode defaults to null, so callers may leave out the one-time code.
     */
    @Throws(IOException::class)
    suspend fun login(email: String, password: String, totpCode: String? = null): MobileLoginResponse
    suspend fun loadHome(): HomeContent
    suspend fun logout()
    fun hasStoredSession(): Boolean
    fun clearSession()

    suspend fun kycStatus(): MobileKycStatusResponse
    @Throws(IOException::class)
    suspend fun startKyc(): MobileKycStartResponse
    @Throws(IOException::class)
    suspend fun providerOnboardingStatus(): MobileBvnkStatusResponse
    @Throws(IOException::class)
    suspend fun startProviderOnboarding(request: BvnkStartRequest): MobileBvnkCustomerInfo

    suspend fun activeSessions(): List<MobileSession>
    suspend fun revokeSession(id: Int)
}
