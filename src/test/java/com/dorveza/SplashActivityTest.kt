/*
 * Tests SplashActivity's version check: on launch it posts to the backend, then either opens
 * MainActivity with its own intent's data and action, offers an optional or forced update, or
 * shows an error dialog with retry. The Backend.server settings chosen before launch,
 * latestVersion, minimumVersion and failure, pick which branch runs. Because the answer arrives
 * asynchronously, dialogs are found by fragment tag once resumed, then read and clicked through
 * helper extensions on the fragment's dialog.
 */
package com.dorveza

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dorveza.di.AppController
import com.dorveza.ui.main.MainActivity
import com.dorveza.ui.splash.SplashActivity
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val server = Backend.server

    @Before
    fun setUp() {
        Backend.reset()
    }

    /**
     * setup runs the full lifecycle so the version check starts; a null intent gives the default
     * launch intent.
     */
    private fun launch(intent: Intent? = null): SplashActivity =
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()

    private fun dialog(activity: SplashActivity, tag: String): DialogFragment {
        // Waits until the fragment is resumed, since its dialog and views exist only then.
        Backend.waitFor("the $tag") { activity.supportFragmentManager.findFragmentByTag(tag)?.isResumed == true }
        return activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
    }

    private fun DialogFragment.text(id: Int): String = requireDialog().findViewById<TextView>(id).text.toString()

    private fun DialogFragment.click(id: Int) = requireDialog().findViewById<View>(id).performClick()

    @Test
    fun appStartsAsAndroidStartsItAndTheSplashIsInjected() {
        // The application Robolectric creates is the instance AppController keeps, as when Android
        // starts the app.
        assertSame(RuntimeEnvironment.getApplication(), AppController.instance)
        // Only create runs, so injection in onCreate is checked with the animation still showing
        // and before any answer.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).create().get()

        assertNotNull(splash.marketService)
        assertNotNull(splash.deviceDetail)
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.animationView).visibility)
    }

    @Test
    fun noUpdateOpensMainActivityWithTheSplashIntentDataAndAction() {
        val link = Uri.parse("https://m.shop.example/product/7")
        val splash = launch(Intent(Intent.ACTION_VIEW, link))

        // The splash finishes right after starting MainActivity, so finishing marks that the
        // intent is queued.
        Backend.waitFor("MainActivity to open") { splash.isFinishing }
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals(link, next.data)
        assertEquals(Intent.ACTION_VIEW, next.action)
        assertEquals(View.GONE, splash.animationView.visibility)
        val url = server.takeRequests().single { it.method == "POST" }.requestUrl!!
        assertEquals("/api/user/load", url.encodedPath)
        // The query carries source, client and the app version, 5.1.0, which the update cases
        // below compare against.
        assertEquals(listOf("ANDROID", "5.1.0", "ANDROID"), listOf("source", "appVersion", "client").map { url.queryParameter(it) })
    }

    @Test
    fun optionalUpdateOffersYesForTheStoreAndNoForMainActivity() {
        // 5.2.0 is above 5.1.0 and no minimum is set, so the update is offered but optional.
        server.latestVersion = "5.2.0"
        val splash = launch()
        val update = dialog(splash, "UpdateDialog")
        assertEquals(splash.getString(R.string.app_update_required), update.text(R.id.txt_description))
        assertEquals(listOf("Yes", "No"), listOf(update.text(R.id.btn_positive), update.text(R.id.btn_negative)))

        update.click(R.id.btn_negative)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)

        // Yes opens the market page for this app pinned to the package the assertion names.
        update.click(R.id.btn_positive)
        val store = shadowOf(splash).nextStartedActivity
        assertEquals(Uri.parse("market://details?id=com.dorveza"), store.data)
        assertEquals("com.android.vending", store.`package`)
    }

    @Test
    fun forcedUpdateOffersUpdateOrExitAndNeverMainActivity() {
        // A minimum of 5.1.1 is above the current 5.1.0, so the update is forced.
        server.minimumVersion = "5.1.1"
        val splash = launch()
        val update = dialog(splash, "UpdateDialog")
        assertEquals(listOf("Update", "Exit"), listOf(update.text(R.id.btn_positive), update.text(R.id.btn_negative)))

        // Exit finishes the splash and must start nothing.
        update.click(R.id.btn_negative)
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)

        update.click(R.id.btn_positive)
        assertEquals("market", shadowOf(splash).nextStartedActivity.data?.scheme)
    }

    @Test
    fun shownDialogsSurviveTheActivityBeingRecreated() {
        // A 500 first puts up the ErrorDialog; the server is then switched to an optional update
        // before recreating.
        server.failure = MockResponse().setResponseCode(500)
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        dialog(controller.get(), "ErrorDialog")
        server.failure = null
        server.latestVersion = "5.2.0"
        // Recreating after the error asks again and now gets the optional update answer.
        controller.recreate()
        dialog(controller.get(), "UpdateDialog")
        // A second recreation must keep the optional dialog with its Yes and No buttons, not lose
        // or change it.
        controller.recreate()
        val update = dialog(controller.get(), "UpdateDialog")
        assertEquals(listOf("Yes", "No"), listOf(update.text(R.id.btn_positive), update.text(R.id.btn_negative)))
    }

    @Test
    fun serverErrorShowsTheErrorDialogAndRetryAsksAgain() {
        server.failure = MockResponse().setResponseCode(500)
        val splash = launch()
        val error = dialog(splash, "ErrorDialog")
        assertEquals(splash.getString(R.string.encountered_error), error.text(R.id.txt_description))
        assertEquals("Retry", error.text(R.id.btn_positive))
        assertEquals(View.GONE, splash.animationView.visibility)

        server.failure = null
        // Retry after clearing the failure asks again and opens MainActivity, giving two POSTs in
        // all.
        error.click(R.id.btn_positive)
        Backend.waitFor("MainActivity to open after the retry") { splash.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertEquals(2, server.takeRequests().count { it.method == "POST" })
    }
}
