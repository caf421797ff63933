/*
 * Tests downloading the web app's script files into a cache directory and the WebView serving them
 * from there. As the expectations show, DownloaderService fetches a manifest on every run,
 * downloads the scripts the cache lacks and removes files that are not listed; each test reads
 * which files the server was asked for and what the cache holds afterwards. The shared Backend
 * server supplies the manifest and scripts and can be set to fail one path or every request. The
 * last test checks that the WebView cache mode follows connectivity on resume.
 */
package com.dorveza

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.webkit.WebSettings
import android.webkit.WebView
import com.dorveza.service.DownloaderService
import com.dorveza.util.HttpDownloadUtility
import com.dorveza.webViewHelper.WebViewHelper
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class OfflineCacheTest {
    private val server = Backend.server
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The path comes from WebViewHelper, so the tests look at the same directory the app writes
     * to.
     */
    private val cacheDir = File(WebViewHelper.cachesDir(app))
    /**
     * Name of the manifest as the server serves it; it is requested on every run, even when
     * nothing else is.
     */
    private val manifest = "manifest.68273ef3b1fe612d2fdf85a66027fca9.json"

    @Before
    fun setUp() {
        Backend.reset()
    }

    /**
     * Sorted so comparisons do not depend on the file system's listing order.
     */
    private fun cached() = cacheDir.list()!!.sorted()

    /**
     * Runs the block, then drains the server's recorded requests and reduces each to its last path
     * segment, giving the sorted names of the files fetched.
     */
    private fun downloads(run: () -> Unit): List<String> {
        run()
        return server.takeRequests().map { it.requestUrl!!.pathSegments.last() }.sorted()
    }

    private fun runOnce(service: DownloaderService) = downloads {
        service.start(cacheDir.path, true)
        // inProgress is cleared when the run ends, success or failure, so this wait returns once
        // the service is idle.
        Backend.waitFor("the download") { !service.inProgress.get() }
    }

    /**
     * The preference file name must match the one the app uses, or the service would see different
     * stored state.
     */
    private fun service() = DownloaderService(app.getSharedPreferences("DorveZaSharedPreferences", Context.MODE_PRIVATE))

    @Test
    fun theContentLoadCachesTheScriptsAndTheWebViewServesThem() {
        val activity = Backend.launchMain().get()
        // Launching the activity starts caching through its view model's service, so waiting on
        // that flag waits for the app's own run.
        Backend.waitFor("the cache") { !activity.viewModel.downloadService.inProgress.get() }

        assertEquals(listOf("main.5d21a0.js", manifest, "vendor.1b7c9e.js"), cached())
        val webView = activity.findViewById<WebView>(R.id.webView)
        // Intercepting the script's URL must return the cached file's contents instead of a
        // network load.
        val response = shadowOf(webView).webViewClient.shouldInterceptRequest(webView, Constants.WEBAPP_URL + "/v2/static/js/main.5d21a0.js")
        assertEquals(File(cacheDir, "main.5d21a0.js").readText(), response.data.reader().readText())
    }

    @Test
    fun laterRunsRemoveStaleFilesAndDownloadNothingTwice() {
        cacheDir.mkdirs()
        // A file the manifest does not name, which the first run must delete.
        File(cacheDir, "old.js").writeText("from an old version")
        val service = service()
        assertEquals(listOf("main.5d21a0.js", manifest, "vendor.1b7c9e.js"), runOnce(service))
        assertEquals(listOf("main.5d21a0.js", manifest, "vendor.1b7c9e.js"), cached())

        File(cacheDir, "stale.js").writeText("no longer named")
        File(cacheDir, "vendor.1b7c9e.js.gz").writeText("named without .gz")
        // Both scripts are already cached, so only the manifest is fetched; stale.js is removed
        // while the .gz file stays because its name without .gz is listed.
        assertEquals(listOf(manifest), runOnce(service))
        assertEquals(listOf("main.5d21a0.js", manifest, "vendor.1b7c9e.js", "vendor.1b7c9e.js.gz"), cached())

        // Two starts in a row still fetch the manifest only once, so a start while a run is in
        // progress does nothing.
        assertEquals(listOf(manifest), downloads {
            service.start(cacheDir.path, true)
            service.start(cacheDir.path, true)
            Backend.waitFor("the download") { !service.inProgress.get() }
        })
    }

    @Test
    fun aManifestThatFailsLeavesTheCacheAsItWas() {
        cacheDir.mkdirs()
        File(cacheDir, "old.js").writeText("kept")
        // Every request fails with 503, so only the manifest is asked for and nothing in the cache
        // is deleted.
        server.failure = MockResponse().setResponseCode(503)
        assertEquals(listOf(manifest), runOnce(service()))
        assertEquals(listOf("old.js"), cached())
    }

    @Test
    fun aScriptCutOffMidwayIsNotKeptAndTheNextRunFetchesIt() {
        server.failurePath = "/main.5d21a0.js"
        // The body breaks off partway through, so the partial file must not remain under the
        // script's name.
        server.failure = MockResponse().setChunkedBody("x".repeat(100_000), 1024).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)
        val service = service()
        runOnce(service)
        assertFalse(File(cacheDir, "main.5d21a0.js").exists())

        // With the failure cleared, the next run sees the script missing and fetches it.
        server.failure = null
        runOnce(service)
        assertEquals(listOf("main.5d21a0.js", manifest, "vendor.1b7c9e.js"), cached())
    }

    @Test
    fun fileNamesAreTakenAfterTheLastSlashWithoutTheQuery() {
        assertEquals("app.js", HttpDownloadUtility.extractFilenameFromUrl("https://m.shop.example/v2/app.js"))
        assertEquals("app.js", HttpDownloadUtility.extractFilenameFromUrl("https://m.shop.example/v2/app.js?v=3&x=y"))
        // A slash inside the query does not count, so the query is removed before the last segment
        // is taken.
        assertEquals("app.js", HttpDownloadUtility.extractFilenameFromUrl("https://m.shop.example/v2/app.js?from=/home"))
    }

    @Test
    fun withNoConnectionThePageLoadsFromTheCacheFirst() {
        val controller = Backend.launchMain()
        val settings = controller.get().findViewById<WebView>(R.id.webView).settings
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))

        connectivity.setActiveNetworkInfo(null)
        // Pausing and resuming makes the activity read connectivity again; with no active network
        // it switches to cache-else-network.
        controller.pause().resume()
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, settings.cacheMode)

        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        controller.pause().resume()
        assertEquals(WebSettings.LOAD_DEFAULT, settings.cacheMode)
    }
}
