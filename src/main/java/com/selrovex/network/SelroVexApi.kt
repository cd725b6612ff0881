package com.selrovex.network

import com.selrovex.api.generated.apis.AccountApi
import com.selrovex.api.generated.apis.AuthApi
import com.selrovex.api.generated.apis.MobileWithdrawApi
import com.selrovex.api.generated.apis.OnboardingApi
import com.selrovex.api.generated.infrastructure.Serializer
import com.selrovex.api.generated.models.MobileBvnkCustomerInfo
import com.selrovex.api.generated.models.MobileBvnkStatusResponse
import com.selrovex.api.generated.models.MobileKycStartResponse
import com.selrovex.api.generated.models.MobileLoginResponse
import com.selrovex.api.generated.models.MobileRegisterResponse
import com.selrovex.api.generated.models.MobileSession
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Entry point for the mobile API: the generated API clients plus hand-written auth calls.
 *
 * Requests go through [AuthInterceptor]; [RefreshAuthenticator] refreshes tokens via [TokenRefresher].
 * Auth calls surface HTTP failures as a typed [ApiException].
 */
class SelroVexApi(
    config: ApiConfig,
    private val tokenStore: TokenStore,
    timeoutSeconds: Long = 30,
) {
    /**
     * Unknown response fields are ignored rather than failing decoding, and properties still at
     * their default values are left out of request bodies. Free-form `Any` values in the generated
     * APIs' maps go through the generated code's adapters.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = false
        serializersModule = Serializer.kotlinxSerializationAdapters
    }

    /**
     * Has no auth interceptor or authenticator, so token refresh calls never carry the stored
     * token and a failed refresh never triggers another refresh.
     */
    private val bareClient = OkHttpClient.Builder()
        .callTimeout(timeoutSeconds, TimeUnit.SECONDS)
        .build()

    private val client = OkHttpClient.Builder()
        .callTimeout(timeoutSeconds, TimeUnit.SECONDS)
        .addInterceptor(AuthInterceptor(tokenStore))
        .authenticator(RefreshAuthenticator(tokenStore, TokenRefresher(config.baseUrl, bareClient, json)))
        .build()

    private val retrofit = Retrofit.Builder()
        .baseUrl(config.baseUrl)
        .client(client)
        .addConverterFactory(json.asConverterFactory(JSON_MEDIA))
        .build()

    // Hand-written auth endpoints; the rest use the generated APIs.
    private val authService: AuthService = retrofit.create(AuthService::class.java)

    val authApi: AuthApi = retrofit.create(AuthApi::class.java)
    val accountApi: AccountApi = retrofit.create(AccountApi::class.java)
    val onboardingApi: OnboardingApi = retrofit.create(OnboardingApi::class.java)
    val withdrawApi: MobileWithdrawApi = retrofit.create(MobileWithdrawApi::class.java)

    // -- Auth ----------------------------------------------------------------------------------

    /** Sign in with email + password (+ `totpCode` if MFA is on). Stores tokens on success. */
    suspend fun login(email: String, password: String, totpCode: String? = null): MobileLoginResponse {
        val response = typed { authService.login(LoginRequest(email, password, totpCode)) }
        // Runs only after the call succeeds, because a failure throws out of `typed` first.
        tokenStore.updateTokens(response.accessToken, response.refreshToken)
        return response
    }

    /** Self-serve signup. Stores no tokens. */
    suspend fun register(request: RegisterRequest): MobileRegisterResponse = typed { authService.register(request) }

    /** Begin KYC identity verification. */
    suspend fun kycStart(): MobileKycStartResponse = typed { authService.kycStart() }

    /** Register the BVNK customer. */
    suspend fun bvnkStart(request: BvnkStartRequest): MobileBvnkCustomerInfo =
        typed { authService.bvnkStart(request) }

    /** Poll the BVNK onboarding status. */
    suspend fun bvnkStatus(): MobileBvnkStatusResponse = typed { authService.bvnkStatus() }

    /**
     * Not wrapped in `typed`, so HTTP failures here surface as Retrofit's `HttpException`, not
     * `ApiException`.
     */
    suspend fun me(): com.selrovex.api.generated.models.MobileUserProfile = authService.me()

    suspend fun subscriptions(): List<com.selrovex.api.generated.models.MobileSubscription> =
        authService.subscriptions().subscriptions

    /** KYC status. */
    suspend fun kycStatus(): com.selrovex.api.generated.models.MobileKycStatusResponse =
        authService.kycStatus()

    /** The account's active sessions. */
    suspend fun activeSessions(): List<MobileSession> =
        unwrap(accountApi.accountSessionsRetrieve()).sessions

    /** Revoke (sign out) one of the account's sessions by id. */
    suspend fun revokeSession(id: Int) {
        // A revoke needs no body, so only a failure is unwrapped: a 204 with none is success too.
        val response = accountApi.accountSessionsDestroy(id)
        if (!response.isSuccessful) unwrap(response)
    }

    /** Log out server-side, then clear local tokens even if the call fails. */
    suspend fun logout() {
        // Tokens are cleared even when the server call fails, and the failure still propagates
        // afterwards.
        try {
            authService.logout()
        } finally {
            tokenStore.clear()
        }
    }

    // -- internals ------------------------------------------------------------------------------

    /** Map a Retrofit [HttpException] from the auth endpoints into a typed [ApiException]. */
    private suspend fun <T> typed(block: suspend () -> T): T = try {
        block()
    } catch (e: HttpException) {
        // Only HTTP status failures are mapped; network and decoding errors pass through
        // unchanged.
        throw toApiException(e)
    }

    /** Return the body of a generated-API response, throwing a typed [ApiException] on failure or an empty body. */
    private fun <T> unwrap(response: Response<T>): T {
        if (!response.isSuccessful) {
            throw apiException(response.code(), response.errorBody()?.string())
        }
        // A successful status with no body still throws, with only the status code set.
        return response.body() ?: throw ApiException(response.code(), null, null)
    }

    private fun toApiException(e: HttpException): ApiException {
        return apiException(e.code(), e.response()?.errorBody()?.string())
    }

    private fun apiException(statusCode: Int, body: String?): ApiException {
        // A blank, non-JSON or non-object body gives a null root, so code and message are null and
        // errors is empty.
        val root = body?.takeIf { it.isNotBlank() }?.let {
            runCatching { json.parseToJsonElement(it).jsonObject }.getOrNull()
        }
        fun string(key: String) = (root?.get(key) as? JsonPrimitive)?.contentOrNull
        // Without a `code`, fall back to the last path segment of the `type` URI.
        val code = string("code") ?: string("type")?.substringAfterLast('/')
        // An `errors` value that is not an object gives an empty map.
        val errors = (root?.get("errors") as? JsonObject)?.fieldMessages() ?: emptyMap()
        // The first field error is the last fallback, so a validation-only body still yields a
        // message.
        val message = string("error") ?: string("detail") ?: string("title") ?: errors.values.firstOrNull()
        return ApiException(statusCode, code, message, errors)
    }

    /**
     * Arrays, nested objects and JSON nulls are dropped, which keeps only plain field messages.
     */
    private fun JsonObject.fieldMessages(): Map<String, String> = mapNotNull { (k, v) ->
        (v as? JsonPrimitive)?.contentOrNull?.let { k to it }
    }.toMap()
}
