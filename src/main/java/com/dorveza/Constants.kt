package com.dorveza

object Constants {
    /**
     * The market API and the web app. Each is a setting: the system properties dorveza.api.url and
     * dorveza.webapp.url point a run at another server.
     */
    val API_URL: String = System.getProperty("dorveza.api.url") ?: "https://api.shop.example/"
    val WEBAPP_URL: String = System.getProperty("dorveza.webapp.url") ?: "https://m.shop.example"

    /** Deep links of this host (or a subdomain) load in the app; see the manifest. */
    const val WEBAPP_HOST = "m.shop.example"

    const val ENABLE_MIXED_CONTENT = true
    const val OVERRIDE_USER_AGENT = false
    const val POSTFIX_USER_AGENT = true
    const val USER_AGENT = "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko) Chrome Mobile Safari/537.36"
    const val USER_AGENT_POSTFIX = "DorveZaApp/5.1.0"

    /** How far, in pixels, the page slides while it loads. */
    const val SLIDE_EFFECT = 100f

    /** Page progress, in percent, at which the splash layout hides. */
    const val PROGRESS_THRESHOLD = 80
}
