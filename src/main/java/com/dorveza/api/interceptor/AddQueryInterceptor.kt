package com.dorveza.api.interceptor

import kotlin.Pair
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Add given [queryParams] to their url and continue the request
 */
class AddQueryInterceptor(private vararg val queryParams: Pair<String, String>) : Interceptor {

    /** The interceptor will run before the intended request executed*/
    override fun intercept(chain: Interceptor.Chain): Response {
        // addQueryParameter appends, so a name already in the URL ends up twice rather than being
        // replaced.
        val httpUrl = chain.request().url.newBuilder()
        for (arg in queryParams) {
            httpUrl.addQueryParameter(arg.first, arg.second)
        }
        val newRequest = chain.request().newBuilder().url(httpUrl.build()).build()
        return chain.proceed(newRequest)
    }
}
