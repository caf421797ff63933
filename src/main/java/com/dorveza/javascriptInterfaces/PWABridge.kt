/*
 * Receives events from web page script through @JavascriptInterface methods. When the key is login
 * in any letter case, it first saves the payload as the current user, then forwards the event to
 * AnalyticsManager.
 */
package com.dorveza.javascriptInterfaces

import android.webkit.JavascriptInterface
import com.dorveza.managers.AnalyticsManager
import com.dorveza.managers.UserManager
import java.util.Locale

class PWABridge(private val userManager: UserManager, private val analyticsManager: AnalyticsManager) {
    @JavascriptInterface
    fun sendEvent(key: String, payload: String) {

        if (key.lowercase(Locale.ROOT) == "login"){
            userManager.setUser(payload)
        }

        // An empty payload takes the one-argument path, which never reaches the WebEngage login or
        // logout handling.
        if(payload.isNotEmpty())
            analyticsManager.sendEvent(key, payload)
        else
            sendEvent(key)
    }

    @JavascriptInterface
    fun sendEvent(key: String) {
        analyticsManager.sendEvent(key)
    }

    companion object {
        const val BRIDGE_NAME = "SMMobile"
    }
}
