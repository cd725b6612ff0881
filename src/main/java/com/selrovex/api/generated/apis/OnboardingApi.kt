/*
 * Declares the two onboarding calls as Retrofit suspend methods: a POST that starts onboarding and
 * replies with customer info, and a GET for its status. Neither takes parameters, and both return
 * Response<T> for the caller to check.
 */
package com.selrovex.api.generated.apis

import com.selrovex.api.generated.models.MobileBvnkCustomerInfo
import com.selrovex.api.generated.models.MobileBvnkStatusResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.POST

interface OnboardingApi {
    /**
     * POST v1/onboarding/bvnk/start/
     *
     * @return [Response]<[MobileBvnkCustomerInfo]>
     */
    @POST("v1/onboarding/bvnk/start/")
    suspend fun onboardingBvnkStartCreate(): Response<MobileBvnkCustomerInfo>

    /**
     * GET v1/onboarding/bvnk/status/
     *
     * @return [Response]<[MobileBvnkStatusResponse]>
     */
    @GET("v1/onboarding/bvnk/status/")
    suspend fun onboardingBvnkStatusRetrieve(): Response<MobileBvnkStatusResponse>
}
