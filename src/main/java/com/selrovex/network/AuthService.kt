package com.selrovex.network

import com.selrovex.api.generated.models.MobileBvnkCustomerInfo
import com.selrovex.api.generated.models.MobileBvnkStatusResponse
import com.selrovex.api.generated.models.MobileKycStartResponse
import com.selrovex.api.generated.models.MobileKycStatusResponse
import com.selrovex.api.generated.models.MobileLoginResponse
import com.selrovex.api.generated.models.MobileRegisterResponse
import com.selrovex.api.generated.models.MobileSubscriptionsResponse
import com.selrovex.api.generated.models.MobileTokenPair
import com.selrovex.api.generated.models.MobileUserProfile

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The auth/account/onboarding API surface.
 *
 * Paths are relative (no leading `/`) so Retrofit resolves them against [ApiConfig]'s
 * `baseUrl` (which ends in `/`), rather than against the host root. `v1/auth/logout`
 * carries no body and is returned as `retrofit2.Response<Unit>` rather than a bare `Unit`.
 */
internal interface AuthService {
    /**
     * With a bare model return type, Retrofit throws HttpException on any non-2xx status.
     */
    @POST("v1/auth/login")
    suspend fun login(@Body body: LoginRequest): MobileLoginResponse

    @POST("v1/auth/register")
    suspend fun register(@Body body: RegisterRequest): MobileRegisterResponse

    @POST("v1/auth/refresh")
    suspend fun refresh(@Body body: RefreshRequest): MobileTokenPair

    /**
     * Response<Unit> leaves non-2xx statuses unthrown, so the caller must check isSuccessful.
     */
    @POST("v1/auth/logout")
    suspend fun logout(): Response<Unit>

    @GET("v1/auth/me")
    suspend fun me(): MobileUserProfile

    /**
     * Account, onboarding and subscription paths keep a trailing slash but v1/auth paths don't.
     * Paths are sent exactly as written, so adding or removing one changes the URL.
     */
    @GET("v1/account/kyc/status/")
    suspend fun kycStatus(): MobileKycStatusResponse

    @POST("v1/account/kyc/start/")
    suspend fun kycStart(): MobileKycStartResponse

    @POST("v1/onboarding/bvnk/start/")
    suspend fun bvnkStart(@Body body: BvnkStartRequest): MobileBvnkCustomerInfo

    @GET("v1/onboarding/bvnk/status/")
    suspend fun bvnkStatus(): MobileBvnkStatusResponse

    @GET("v1/account/subscriptions/")
    suspend fun subscriptions(): MobileSubscriptionsResponse
}
