/*
 * Tests MainActivity against the shared Backend test server: the WebView setup and splash, the
 * offline view, the skipped request on recreation, update checks, deep link routing, back
 * navigation, the JavaScript bridge and URL overriding. Each test resets Backend first so recorded
 * requests and configured failures do not leak between tests. Many checks go through the
 * Robolectric WebView shadow and call the registered WebViewClient or WebChromeClient directly to
 * simulate progress, load errors and navigation. Work that ends on background threads is awaited
 * with Backend.waitFor until a visible condition holds.
 */
package com.dorveza

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import com.dorveza.datamodel.User
import com.dorveza.javascriptInterfaces.PWABridge
import com.dorveza.ui.main.MainActivity
import com.dorveza.webViewHelper.WebViewHelper
import com.webengage.sdk.android.WebEngage
import ir.metrix.Metrix
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val server = Backend.server

    @Before
    fun setUp() {
        // The server and its version and failure settings are shared through Backend, so they must
        // be cleared before every test.
        Backend.reset()
    }

    /**
     * These extensions look the WebView up by id on every access, so they always read the
     * activity's current view.
     */
    private val MainActivity.webView: WebView get() = findViewById(R.id.webView)
    private val MainActivity.shadowWebView: ShadowWebView get() = shadowOf(webView)

    /**
     * A main-frame, user-initiated GET where only the URL varies, which is all onReceivedError and
     * shouldOverrideUrlLoading need here.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    @Test
    fun contentLoadSetsUpTheWebViewAndLoadsHome() {
        val activity = Backend.launchMain().get()
        val web = activity.shadowWebView

        assertEquals(Constants.WEBAPP_URL, web.lastLoadedUrl)
        assertTrue(web.getJavascriptInterface(PWABridge.BRIDGE_NAME) is PWABridge)
        assertTrue(activity.webView.settings.javaScriptEnabled)
        assertTrue(activity.webView.settings.userAgentString.endsWith(" " + Constants.USER_AGENT_POSTFIX))
        // Exactly one POST must reach the server on launch; takeRequests drains what it recorded.
        assertEquals(1, server.takeRequests().count { it.method == "POST" })

        val splash = activity.findViewById<View>(R.id.splashLayout)
        // One below PROGRESS_THRESHOLD keeps the splash, reaching it exactly hides it, so the
        // threshold is inclusive.
        web.webChromeClient.onProgressChanged(activity.webView, Constants.PROGRESS_THRESHOLD - 1)
        assertEquals(View.VISIBLE, splash.visibility)
        web.webChromeClient.onProgressChanged(activity.webView, Constants.PROGRESS_THRESHOLD)
        assertEquals(View.GONE, splash.visibility)
    }

    @Test
    fun aLoadErrorShowsTheOfflineViewAndTappingItReloads() {
        val activity = Backend.launchMain().get()
        val error = object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "offline"
        }
        // A host lookup failure on the main frame, as happens when the device is offline.
        activity.shadowWebView.webViewClient.onReceivedError(activity.webView, request(Constants.WEBAPP_URL), error)
        val offline = activity.findViewById<View>(R.id.offlineContainer)
        assertEquals(View.VISIBLE, offline.visibility)
        assertEquals(View.INVISIBLE, activity.webView.visibility)

        // Tapping the offline view must reload exactly once and show the spinner while it does.
        offline.performClick()
        assertEquals(1, activity.shadowWebView.reloadInvocations)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progressSpinner).visibility)
    }

    @Test
    fun aRecreatedActivityDoesNotAskAgain() {
        // setup(Bundle()) passes a non-null saved state, as after recreation; the activity must
        // then skip the backend call and the content load, leaving webViewHelper null.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup(Bundle()).get()
        // The sleep and the always-true wait give any background request time to arrive and let
        // queued looper tasks run, so a zero count means none was sent.
        Thread.sleep(300)
        Backend.waitFor("the looper") { true }
        assertEquals(0, server.takeRequests().count { it.method == "POST" })
        assertNull(activity.webViewHelper)
    }

    @Test
    fun repeatedUpdateChecksLeaveNoThreadBehind() {
        val activity = Backend.launchMain().get()
        val progress = activity.findViewById<View>(R.id.progressBarBottom)
        // Counts threads named like default executor pool threads; if each check left its executor
        // running, the count after three checks would exceed the one before.
        fun pools() = Thread.getAllStackTraces().keys.count { it.name.matches(Regex("pool-\\d+-thread-\\d+")) }
        val before = pools()
        repeat(3) {
            activity.getLatestVersion()
            // The bottom progress bar turning GONE marks the end of one check, so the next starts
            // only after the previous ended.
            Backend.waitFor("the answer") { progress.visibility == View.GONE }
        }
        assertEquals(before, pools())
    }

    @Test
    fun optionalUpdateDeclinedLoadsTheContent() {
        // 6.0 is above the app's version and no minimum is set, so the update is optional and
        // declining it lets the content load.
        server.latestVersion = "6.0"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Backend.waitFor("the update dialog") { activity.supportFragmentManager.findFragmentByTag("UpdateDialog")?.isResumed == true }
        val dialog = activity.supportFragmentManager.findFragmentByTag("UpdateDialog") as DialogFragment
        dialog.requireDialog().findViewById<View>(R.id.btn_negative).performClick()
        Backend.waitFor("the content load") { activity.webViewHelper != null }
        assertEquals(Constants.WEBAPP_URL, activity.shadowWebView.lastLoadedUrl)
    }

    @Test
    fun deepLinksLoadTheMappedUrlOfTheWebAppHostOnly() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.m.shop.example/product/7?ref=sms"))
        val controller = Backend.launchMain(link)
        val web = controller.get().shadowWebView
        assertEquals("https://m.shop.example/product/7?ref=sms", web.lastLoadedUrl)

        // A launcher intent carries no data, so the page must stay as it was rather than go back
        // home.
        controller.newIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        assertEquals("https://m.shop.example/product/7?ref=sms", web.lastLoadedUrl)

        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://m.shop.example/cart")))
        assertEquals("https://m.shop.example/cart", web.lastLoadedUrl)

        // A link to another host loads the web app home instead of the link.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.example/cart")))
        assertEquals(Constants.WEBAPP_URL, web.lastLoadedUrl)
    }

    @Test
    fun backGoesThroughTheHistoryThenSendsExitAndCloses() {
        val activity = Backend.launchMain().get()
        // Cleared here so only events sent by back presses in this test are compared.
        val tracked = WebEngage.get().analytics().trackedEvents.apply { clear() }

        activity.shadowWebView.setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, activity.shadowWebView.goBackInvocations)
        assertFalse(activity.isFinishing)

        activity.shadowWebView.setCanGoBack(false)
        activity.onBackPressed()
        // With no history left, back sends exactly one exit event and then finishes.
        assertEquals(listOf("APP_EXT"), tracked)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theJsBridgeStoresTheUserAndReportsEvents() {
        val activity = Backend.launchMain().get()
        val bridge = activity.shadowWebView.getJavascriptInterface(PWABridge.BRIDGE_NAME) as PWABridge
        val user = User("sara", "0912", "Sara", "Ahmadi", "hash-42", "token")
        // Drops events recorded during launch so the assertions below see only the bridge's.
        Metrix.events.clear()

        // The Login payload is the user as JSON; the bridge stores it, logs the analytics user in
        // by hash and reports every field as a map.
        bridge.sendEvent("Login", """{"username":"sara","cellphone":"0912","firstname":"Sara","lastname":"Ahmadi","hash":"hash-42","token":"token"}""")
        assertEquals(user, activity.userManager.getUser())
        assertEquals("hash-42", WebEngage.get().user().loggedInAs)
        assertEquals("uxmmy" to mapOf("username" to "sara", "cellphone" to "0912", "firstname" to "Sara",
            "lastname" to "Ahmadi", "hash" to "hash-42", "token" to "token"), Metrix.events.last())

        bridge.sendEvent("Logout", "{}")
        assertNull(WebEngage.get().user().loggedInAs)
        assertEquals("otcrx" to emptyMap<String, String>(), Metrix.events.last())

        // An event name with no mapped key reports nothing, so the count stays at the two from
        // Login and Logout.
        bridge.sendEvent("page-view", "{\"id\":1}")
        assertEquals(2, Metrix.events.size)

        // An empty payload is still reported, with an empty map.
        bridge.sendEvent("Checkout", "")
        assertEquals("wknai" to emptyMap<String, String>(), Metrix.events.last())
    }

    @Test
    fun bankTelMailAndMapLinksLeaveTheWebView() {
        val activity = Backend.launchMain().get()
        val client = activity.shadowWebView.webViewClient

        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("https://bank.example/pay?id=9")))
        // The payment URL is started for a result with the gateway request code; the line after it
        // drops the matching plain record so the loop below reads only its own intents.
        val payment = shadowOf(activity).nextStartedActivityForResult
        assertEquals(WebViewHelper.PAYMENT_GATEWAY_REQUEST_ID, payment.requestCode)
        assertEquals(Uri.parse("https://bank.example/pay?id=9"), payment.intent.data)
        shadowOf(activity).nextStartedActivity

        for (url in listOf("tel:09120000000", "mailto:help@shop.example", "geo:0,0?q=Tehran")) {
            assertTrue(client.shouldOverrideUrlLoading(activity.webView, request(url)))
            assertEquals(Intent.ACTION_VIEW to Uri.parse(url), shadowOf(activity).nextStartedActivity.let { it.action to it.data })
        }
        // Links on the web app host stay inside the WebView and start nothing.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("https://m.shop.example/cart")))
        assertNull(shadowOf(activity).nextStartedActivity)

        // With checkActivities on, nothing handles mailto, yet the call must still return true
        // rather than throw or hand the link back to the WebView.
        shadowOf(activity.application).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("mailto:help@shop.example")))
    }
}
