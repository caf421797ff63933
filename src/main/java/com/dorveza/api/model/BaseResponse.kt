package com.dorveza.api.model

/**
 * Base response which wraps the data of every api response
 */
class BaseResponse<ResponseBody>(
    val status: Boolean,
    val data: ResponseBody
)
