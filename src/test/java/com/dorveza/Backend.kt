package com.dorveza

import android.content.Intent
import android.os.Looper
import com.dorveza.stubs.MarketStubServer
import com.dorveza.ui.main.MainActivity
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The stand-in back end the app's Constants point at; one per Robolectric sandbox. */
object Backend {
    val server: MarketStubServer by lazy {
        MarketStubServer("5.1.0", "5.1.0").start().also {
            System.setProperty("dorveza.api.url", it.apiUrl)
            System.setProperty("dorveza.webapp.url", it.webAppUrl)
            check(Constants.API_URL == it.apiUrl) { "Constants were read before the stand-in started" }
        }
    }

    /**
     * Puts the stand-in back to no update, answering, with no requests queued: downloads an earlier
     * test started may still be arriving, so it drains until the server has been quiet a while.
     */
    fun reset(): MarketStubServer = server.apply {
        latestVersion = "5.1.0"
        minimumVersion = "5.1.0"
        failure = null
        failurePath = null
        do Thread.sleep(150) while (takeRequests().isNotEmpty())
    }

    /** Starts MainActivity as the app does and waits for its content load. */
    fun launchMain(intent: Intent? = null): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { controller ->
            waitFor("the content load") { controller.get().webViewHelper != null }
        }

    /** Runs the main looper until [done] holds; the app's network answers arrive on other threads. */
    fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }
}
