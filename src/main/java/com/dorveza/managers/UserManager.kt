/*
 * Keeps the FCM token, the current user as JSON and a logged-in flag in SharedPreferences. Writes
 * use apply, so a new value is readable at once while the disk write finishes in the background.
 * Reads fall back to the "empty" sentinel or to false when nothing is stored. The stored user and
 * the logged-in flag are set independently of each other.
 */
package com.dorveza.managers

import android.content.SharedPreferences
import com.google.gson.Gson
import com.dorveza.datamodel.User
import javax.inject.Inject

class UserManager @Inject constructor(val sharedPreferences: SharedPreferences, val gson: Gson) {

    companion object {
        const val FCM_TOKEN_SHARED_PREF_KEY = "FCMTokenSharedPrefKey"
        const val USER_SHARED_PREF_KEY = "UserSharedPrefKey"
        const val IS_USER_LOGGED_IN_SHARED_PREF_KEY = "IsUserLoggedInSharedPrefKey"
        const val EMPTY_SHARED_PREF_KEY = "empty"
    }

    fun getFCMToken(): String = sharedPreferences.getString(FCM_TOKEN_SHARED_PREF_KEY, null) ?: EMPTY_SHARED_PREF_KEY

    fun setFCMToken(token: String) = sharedPreferences.edit().putString(FCM_TOKEN_SHARED_PREF_KEY, token).apply()

    /**
     * Returns null when no user is stored, when the stored text equals the sentinel, or when it
     * fails to parse.
     */
    fun getUser(): User? {
        try {
            val userSharedPrefKey = sharedPreferences.getString(USER_SHARED_PREF_KEY, null) ?: EMPTY_SHARED_PREF_KEY
            if(userSharedPrefKey != EMPTY_SHARED_PREF_KEY)
                return gson.fromJson(userSharedPrefKey, User::class.java)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        return null
    }

    fun setUser(user: User) {
        try {
            sharedPreferences.edit().putString(USER_SHARED_PREF_KEY, gson.toJson(user)).apply()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    /**
     * Stores the raw text only if Gson turns it into a non-null User. Malformed JSON throws, is
     * logged, and leaves the previous user in place.
     */
    fun setUser(jsonString: String) {
        try {
            if (jsonString.isNotEmpty() && gson.fromJson(jsonString, User::class.java) != null)
                sharedPreferences.edit().putString(USER_SHARED_PREF_KEY, jsonString).apply()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    fun userLoggedIn( user: User) {
    }

    fun userLoggedOut() {
    }

    fun getIsUserLoggedIn(): Boolean = sharedPreferences.getBoolean(IS_USER_LOGGED_IN_SHARED_PREF_KEY, false)

    fun setIsUserLoggedIn(isLogin: Boolean) {
        sharedPreferences.edit().putBoolean(IS_USER_LOGGED_IN_SHARED_PREF_KEY, isLogin).apply()
    }

}
