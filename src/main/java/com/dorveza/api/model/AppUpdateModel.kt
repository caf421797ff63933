package com.dorveza.api.model

/**
 * Model class for the result of an app update check
 * @param[isUpdateNeeded] whether an update is needed
 * @param[isRequired] whether the update is required
 */
data class AppUpdateModel(val isUpdateNeeded: Boolean, val isRequired: Boolean) {

    /**
     * Replaces the data class default, which would also print the class name.
     */
    override fun toString(): String {
        return "isUpdateNeeded: $isUpdateNeeded, isRequired: $isRequired"
    }
}
