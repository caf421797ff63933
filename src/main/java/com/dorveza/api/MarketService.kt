package com.dorveza.api

import com.dorveza.api.model.BaseResponse
import com.dorveza.api.model.LoadResponse
import io.reactivex.Single
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit service to make network calls
 */
interface MarketService {

    /**
     * Fetch updated data from server to check this version.
     */
    @POST("user/load")
    fun getAppUpdate(@Query("UDID") udid: String?): Single<BaseResponse<LoadResponse>>
}
