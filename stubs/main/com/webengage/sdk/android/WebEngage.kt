// Stand-in for the WebEngage SDK, which no registry serves here: only the members the app calls.
// It sends nothing anywhere; it records what the app hands it, so a run can read it.
package com.webengage.sdk.android

class WebEngage private constructor() {
    /** The key the app was configured with, once its lifecycle callbacks are registered. */
    var config: WebEngageConfig? = null

    private val user = User()
    private val analytics = Analytics()

    fun user(): User = user

    fun analytics(): Analytics = analytics

    class User {
        /** The id of the logged-in user, or null after logout. */
        var loggedInAs: String? = null

        fun login(cuid: String) {
            loggedInAs = cuid
        }

        fun logout() {
            loggedInAs = null
        }
    }

    class Analytics {
        val trackedEvents = mutableListOf<String>()

        fun track(eventName: String) {
            trackedEvents.add(eventName)
        }
    }

    companion object {
        private val instance = WebEngage()

        @JvmStatic
        fun get(): WebEngage = instance
    }
}
