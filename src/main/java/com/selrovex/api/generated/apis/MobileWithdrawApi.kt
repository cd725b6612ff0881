package com.selrovex.api.generated.apis

import com.selrovex.api.generated.models.MobilePayout
import com.selrovex.api.generated.models.MobilePayoutListResponse
import com.selrovex.api.generated.models.MobileWithdrawalListResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import java.util.UUID

/**
 * Payouts live under v1/bvnk, while withdrawals and fees live under v1/account, so the two lists
 * come from separate endpoints. The fee list is read as an untyped map. A payout UUID is written
 * into the path as text.
 */
interface MobileWithdrawApi {
    /**
     * Create an external-bank withdrawal (payout).
     *
     * POST v1/bvnk/payouts/external-bank/
     *
     * @param requestBody  (optional: an empty object when left out, as Retrofit sends no null body)
     * @return [Response]<[MobilePayout]>
     */
    @POST("v1/bvnk/payouts/external-bank/")
    suspend fun mobilePayoutCreate(@Body requestBody: Map<String, @JvmSuppressWildcards Any> = emptyMap()): Response<MobilePayout>

    /**
     * Single payout by UUID.
     *
     * GET v1/bvnk/payouts/{uuid}/
     *
     * @param uuid path
     * @return [Response]<[MobilePayout]>
     */
    @GET("v1/bvnk/payouts/{uuid}/")
    suspend fun mobilePayoutGet(
        @Path("uuid") uuid: UUID,
    ): Response<MobilePayout>

    /**
     * List BVNK payouts.
     *
     * GET v1/bvnk/payouts/
     *
     * @return [Response]<[MobilePayoutListResponse]>
     */
    @GET("v1/bvnk/payouts/")
    suspend fun mobilePayoutList(): Response<MobilePayoutListResponse>

    /**
     * Available withdrawal fees.
     *
     * GET v1/account/withdrawal-fees/
     *
     * @return [Response]<[Map<String, Object>]>
     */
    @GET("v1/account/withdrawal-fees/")
    suspend fun mobileWithdrawalFeesList(): Response<Map<String, Any>>

    /**
     * List withdrawals.
     *
     * GET v1/account/withdrawals/
     *
     * @return [Response]<[MobileWithdrawalListResponse]>
     */
    @GET("v1/account/withdrawals/")
    suspend fun mobileWithdrawalsList(): Response<MobileWithdrawalListResponse>
}
