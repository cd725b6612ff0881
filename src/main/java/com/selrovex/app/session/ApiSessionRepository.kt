/*
 * Passes most session calls straight to SelroVexApi. The exceptions are loadHome, which makes
 * three calls and rewraps their HTTP failures, and the two session checks, which use the token
 * store directly. The API authenticates with this same TokenStore, so clearing it here signs the
 * client out locally without any request.
 */
package com.selrovex.app.session

import com.selrovex.api.generated.models.MobileBvnkCustomerInfo
import com.selrovex.api.generated.models.MobileBvnkStatusResponse
import com.selrovex.api.generated.models.MobileKycStartResponse
import com.selrovex.api.generated.models.MobileKycStatusResponse
import com.selrovex.api.generated.models.MobileLoginResponse
import com.selrovex.api.generated.models.MobileRegisterResponse
import com.selrovex.api.generated.models.MobileSession
import com.selrovex.network.ApiException
import com.selrovex.network.BvnkStartRequest
import com.selrovex.network.RegisterRequest
import com.selrovex.network.SelroVexApi
import com.selrovex.network.TokenStore
import retrofit2.HttpException

/** [SessionRepository] over [SelroVexApi]; the stored session is the [tokenStore]'s. */
class ApiSessionRepository(
    private val api: SelroVexApi,
    private val tokenStore: TokenStore,
) : SessionRepository {
    override suspend fun register(request: RegisterRequest): MobileRegisterResponse = api.register(request)

    override suspend fun login(email: String, password: String, totpCode: String?): MobileLoginResponse =
        api.login(email, password, totpCode)

    /** me, KYC status and subscriptions surface HTTP failures as HttpException; the controller reads ApiException. */
    override suspend fun loadHome(): HomeContent =
        try {
            // The three calls run one after another. The first failure stops the rest, and no
            // partial HomeContent is built.
            HomeContent.from(api.me(), api.kycStatus(), api.subscriptions())
        } catch (e: HttpException) {
            // Only the status code and message are carried over, and the second argument is null.
            // An expired token therefore reaches the controller as an ApiException with code 401.
            throw ApiException(e.code(), null, e.message())
        }

    override suspend fun logout() = api.logout()

    /**
     * Only the access token counts: a refresh token on its own is not a stored session. The token
     * is not checked against the server here.
     */
    override fun hasStoredSession(): Boolean = tokenStore.accessToken() != null

    /**
     * Makes no request, so the server-side session is ended only if logout was called first.
     */
    override fun clearSession() = tokenStore.clear()

    override suspend fun kycStatus(): MobileKycStatusResponse = api.kycStatus()

    override suspend fun startKyc(): MobileKycStartResponse = api.kycStart()

    override suspend fun providerOnboardingStatus(): MobileBvnkStatusResponse = api.bvnkStatus()

    override suspend fun startProviderOnboarding(request: BvnkStartRequest): MobileBvnkCustomerInfo =
        api.bvnkStart(request)

    override suspend fun activeSessions(): List<MobileSession> = api.activeSessions()

    override suspend fun revokeSession(id: Int) = api.revokeSession(id)
}
