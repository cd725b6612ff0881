/*
 * Declares the account endpoints as Retrofit suspend calls: KYC start and status, listing and
 * revoking sessions, subscription actions, and creating, revoking and listing mandates. Retrofit
 * turns each annotated method into a request against the ApiClient base URL. The paths have no
 * leading slash, so they resolve under the base URL's path, which ApiClient forces to end in '/'.
 * Every method returns Response<T>, so an HTTP error status does not throw: the caller checks
 * isSuccessful, body() is null for non-2xx replies, and errorBody() holds the server's reply,
 * while network or conversion failures do throw.
 */
package com.selrovex.api.generated.apis

import com.selrovex.api.generated.models.MobileKycStartResponse
import com.selrovex.api.generated.models.MobileKycStatusResponse
import com.selrovex.api.generated.models.MobileMandateEnvelope
import com.selrovex.api.generated.models.MobileMandatesResponse
import com.selrovex.api.generated.models.MobileSessionListResponse
import com.selrovex.api.generated.models.MobileSessionRevokeResponse
import com.selrovex.api.generated.models.MobileSubscriptionEnvelope
import com.selrovex.api.generated.models.MobileSubscriptionsResponse
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import java.util.UUID

/**
 * Obtain an instance with ApiClient.createService(AccountApi::class.java). No method declares a
 * body, query or header parameter, so any token comes from interceptors on the client, such as
 * HttpBearerAuth. Session ids are Int while subscription and mandate ids are UUID, and Retrofit
 * writes each into the path with its string form. The mandate challenge reply has no model type
 * and comes back as an untyped map of names to values.
 */
interface AccountApi {
    /**
     * POST v1/account/kyc/start/
     *
     * @return [Response]<[MobileKycStartResponse]>
     */
    @POST("v1/account/kyc/start/")
    suspend fun accountKycStartCreate(): Response<MobileKycStartResponse>

    /**
     * GET v1/account/kyc/status/
     *
     * @return [Response]<[MobileKycStatusResponse]>
     */
    @GET("v1/account/kyc/status/")
    suspend fun accountKycStatusRetrieve(): Response<MobileKycStatusResponse>

    /**
     * DELETE v1/account/sessions/{id}/
     *
     * @param id path
     * @return [Response]<[MobileSessionRevokeResponse]>
     */
    @DELETE("v1/account/sessions/{id}/")
    suspend fun accountSessionsDestroy(
        @Path("id") id: Int,
    ): Response<MobileSessionRevokeResponse>

    /**
     * GET v1/account/sessions/
     *
     * @return [Response]<[MobileSessionListResponse]>
     */
    @GET("v1/account/sessions/")
    suspend fun accountSessionsRetrieve(): Response<MobileSessionListResponse>

    /**
     * POST v1/account/subscriptions/{id}/action/
     *
     * @param id path
     * @return [Response]<[MobileSubscriptionEnvelope]>
     */
    @POST("v1/account/subscriptions/{id}/action/")
    suspend fun accountSubscriptionsActionCreate(
        @Path("id") id: UUID,
    ): Response<MobileSubscriptionEnvelope>

    /**
     * POST v1/account/subscriptions/mandate/challenge/
     *
     * @return [Response]<[Map<String, Object>]>
     */
    @POST("v1/account/subscriptions/mandate/challenge/")
    suspend fun accountSubscriptionsMandateChallengeCreate(): Response<Map<String, Any>>

    /**
     * POST v1/account/subscriptions/mandate/
     *
     * @return [Response]<[MobileMandateEnvelope]>
     */
    @POST("v1/account/subscriptions/mandate/")
    suspend fun accountSubscriptionsMandateCreate(): Response<MobileMandateEnvelope>

    /**
     * POST v1/account/subscriptions/mandate/{id}/revoke/
     *
     * @param id path
     * @return [Response]<[MobileMandateEnvelope]>
     */
    @POST("v1/account/subscriptions/mandate/{id}/revoke/")
    suspend fun accountSubscriptionsMandateRevokeCreate(
        @Path("id") id: UUID,
    ): Response<MobileMandateEnvelope>

    /**
     * GET v1/account/subscriptions/mandates/
     *
     * @return [Response]<[MobileMandatesResponse]>
     */
    @GET("v1/account/subscriptions/mandates/")
    suspend fun accountSubscriptionsMandatesRetrieve(): Response<MobileMandatesResponse>

    /**
     * GET v1/account/subscriptions/
     *
     * @return [Response]<[MobileSubscriptionsResponse]>
     */
    @GET("v1/account/subscriptions/")
    suspend fun accountSubscriptionsRetrieve(): Response<MobileSubscriptionsResponse>
}
