/*
 * Declares the authentication endpoints as Retrofit suspend calls: two-factor setup, verify,
 * check, disable and backup codes, login, logout and token refresh, the user profile and its
 * partial update, the password reset request, validate and confirm steps, registration, step-up by
 * password or TOTP, and the key set at v1/auth/jwks. As in the other API interfaces, each method
 * returns Response<T>, so error statuses arrive as unsuccessful responses rather than exceptions.
 * The profile update is the only PATCH; the rest are GET or POST.
 */
package com.selrovex.api.generated.apis

import com.selrovex.api.generated.models.MobileBackupCodeStatusResponse
import com.selrovex.api.generated.models.MobileBackupCodesResponse
import com.selrovex.api.generated.models.MobileJwksResponse
import com.selrovex.api.generated.models.MobileLoginResponse
import com.selrovex.api.generated.models.MobileMessageResponse
import com.selrovex.api.generated.models.MobileOkResponse
import com.selrovex.api.generated.models.MobilePasswordResetValidateResponse
import com.selrovex.api.generated.models.MobileRegisterResponse
import com.selrovex.api.generated.models.MobileStepUpResponse
import com.selrovex.api.generated.models.MobileSuccessResponse
import com.selrovex.api.generated.models.MobileTokenPair
import com.selrovex.api.generated.models.MobileTwoFADisableResponse
import com.selrovex.api.generated.models.MobileTwoFASetupResponse
import com.selrovex.api.generated.models.MobileTwoFAVerifyResponse
import com.selrovex.api.generated.models.MobileUserProfile
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST

/**
 * Unlike the account paths, these paths have no trailing slash, and the strings are sent as
 * written, so adding or dropping a slash changes the URL the server sees. None of the methods
 * takes parameters, so login, register, refresh and the reset calls carry no fields from this
 * interface itself. When refresh yields a new MobileTokenPair, ApiClient.setBearerToken changes
 * the token on the HttpBearerAuth already installed in the client, and later calls, even through
 * services built earlier, pick it up because that interceptor reads bearerToken on every request.
 * Both step-up calls share MobileStepUpResponse, while the reset request and confirm share
 * MobileSuccessResponse and validate has its own reply type.
 */
interface AuthApi {
    /**
     * POST v1/auth/2fa/backup-codes/regenerate
     *
     * @return [Response]<[MobileBackupCodesResponse]>
     */
    @POST("v1/auth/2fa/backup-codes/regenerate")
    suspend fun auth2faBackupCodesRegenerateCreate(): Response<MobileBackupCodesResponse>

    /**
     * GET v1/auth/2fa/backup-codes/status
     *
     * @return [Response]<[MobileBackupCodeStatusResponse]>
     */
    @GET("v1/auth/2fa/backup-codes/status")
    suspend fun auth2faBackupCodesStatusRetrieve(): Response<MobileBackupCodeStatusResponse>

    /**
     * POST v1/auth/2fa/check
     *
     * @return [Response]<[MobileOkResponse]>
     */
    @POST("v1/auth/2fa/check")
    suspend fun auth2faCheckCreate(): Response<MobileOkResponse>

    /**
     * POST v1/auth/2fa/disable
     *
     * @return [Response]<[MobileTwoFADisableResponse]>
     */
    @POST("v1/auth/2fa/disable")
    suspend fun auth2faDisableCreate(): Response<MobileTwoFADisableResponse>

    /**
     * POST v1/auth/2fa/setup
     *
     * @return [Response]<[MobileTwoFASetupResponse]>
     */
    @POST("v1/auth/2fa/setup")
    suspend fun auth2faSetupCreate(): Response<MobileTwoFASetupResponse>

    /**
     * POST v1/auth/2fa/verify
     *
     * @return [Response]<[MobileTwoFAVerifyResponse]>
     */
    @POST("v1/auth/2fa/verify")
    suspend fun auth2faVerifyCreate(): Response<MobileTwoFAVerifyResponse>

    /**
     * GET v1/auth/jwks
     *
     * @return [Response]<[MobileJwksResponse]>
     */
    @GET("v1/auth/jwks")
    suspend fun authJwksRetrieve(): Response<MobileJwksResponse>

    /**
     * POST v1/auth/login
     *
     * @return [Response]<[MobileLoginResponse]>
     */
    @POST("v1/auth/login")
    suspend fun authLoginCreate(): Response<MobileLoginResponse>

    /**
     * POST v1/auth/logout
     *
     * @return [Response]<[MobileMessageResponse]>
     */
    @POST("v1/auth/logout")
    suspend fun authLogoutCreate(): Response<MobileMessageResponse>

    /**
     * GET v1/auth/me
     *
     * @return [Response]<[MobileUserProfile]>
     */
    @GET("v1/auth/me")
    suspend fun authMeRetrieve(): Response<MobileUserProfile>

    /**
     * PATCH v1/auth/me/update
     *
     * @return [Response]<[MobileUserProfile]>
     */
    @PATCH("v1/auth/me/update")
    suspend fun authMeUpdatePartialUpdate(): Response<MobileUserProfile>

    /**
     * POST v1/auth/password-reset/confirm
     *
     * @return [Response]<[MobileSuccessResponse]>
     */
    @POST("v1/auth/password-reset/confirm")
    suspend fun authPasswordResetConfirmCreate(): Response<MobileSuccessResponse>

    /**
     * POST v1/auth/password-reset
     *
     * @return [Response]<[MobileSuccessResponse]>
     */
    @POST("v1/auth/password-reset")
    suspend fun authPasswordResetCreate(): Response<MobileSuccessResponse>

    /**
     * POST v1/auth/password-reset/validate
     *
     * @return [Response]<[MobilePasswordResetValidateResponse]>
     */
    @POST("v1/auth/password-reset/validate")
    suspend fun authPasswordResetValidateCreate(): Response<MobilePasswordResetValidateResponse>

    /**
     * POST v1/auth/refresh
     *
     * @return [Response]<[MobileTokenPair]>
     */
    @POST("v1/auth/refresh")
    suspend fun authRefreshCreate(): Response<MobileTokenPair>

    /**
     * POST v1/auth/register
     *
     * @return [Response]<[MobileRegisterResponse]>
     */
    @POST("v1/auth/register")
    suspend fun authRegisterCreate(): Response<MobileRegisterResponse>

    /**
     * POST v1/auth/step-up/password
     *
     * @return [Response]<[MobileStepUpResponse]>
     */
    @POST("v1/auth/step-up/password")
    suspend fun authStepUpPasswordCreate(): Response<MobileStepUpResponse>

    /**
     * POST v1/auth/step-up/totp
     *
     * @return [Response]<[MobileStepUpResponse]>
     */
    @POST("v1/auth/step-up/totp")
    suspend fun authStepUpTotpCreate(): Response<MobileStepUpResponse>
}
