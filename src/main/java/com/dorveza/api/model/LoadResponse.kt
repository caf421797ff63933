package com.dorveza.api.model

import com.google.gson.annotations.SerializedName

/**
 * Response model of the user load call
 */
data class LoadResponse(
    val isUserLoggedIn: Boolean,
    @SerializedName("force_update")
    val isForceUpdate: Boolean,
    @SerializedName("new_update")
    val hasUpdate: Boolean,
    val direct: Boolean
)
