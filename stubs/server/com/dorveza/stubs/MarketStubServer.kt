// Stand-in for the app's back end, which can't be had here: the market API (POST user/load) and the
// web app's server (GET of the files under stubs/webapp). It listens on a free port of this
// machine only; OkHttp's MockWebServer does the HTTP work.
package com.dorveza.stubs

import java.io.File
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/**
 * Answers the update check from the request's appVersion: new_update below [latestVersion],
 * force_update below [minimumVersion]. While [failure] is set, every request gets that answer, or
 * only those whose path ends with [failurePath] when that is set.
 */
class MarketStubServer(
    @Volatile var latestVersion: String,
    @Volatile var minimumVersion: String,
    private val webAppDir: File = File(System.getProperty("stub.webapp") ?: "stubs/webapp")
) : Dispatcher() {
    private val server = MockWebServer().also { it.dispatcher = this }

    @Volatile
    var failure: MockResponse? = null

    @Volatile
    var failurePath: String? = null

    /** How long the update check takes to answer, as a real network would. */
    @Volatile
    var answerDelayMillis = 0L

    /** What the app passes to Constants.API_URL and Constants.WEBAPP_URL. */
    val apiUrl: String get() = server.url("/api/").toString()
    val webAppUrl: String get() = server.url("/").toString().removeSuffix("/")

    fun start(): MarketStubServer = apply { server.start(InetAddress.getLoopbackAddress(), 0) }

    /** The requests served so far, oldest first; each call takes them off the queue. */
    fun takeRequests(): List<RecordedRequest> =
        generateSequence { server.takeRequest(0, TimeUnit.SECONDS) }.toList()

    override fun dispatch(request: RecordedRequest): MockResponse {
        failure?.takeIf { request.path!!.endsWith(failurePath ?: "") }?.let { return it }
        val url = request.requestUrl ?: return MockResponse().setResponseCode(400)
        if (request.method == "POST" && url.encodedPath == "/api/user/load") {
            Thread.sleep(answerDelayMillis)
            val appVersion = url.queryParameter("appVersion") ?: "0"
            val force = compareVersions(appVersion, minimumVersion) < 0
            val update = force || compareVersions(appVersion, latestVersion) < 0
            return MockResponse().setHeader("Content-Type", "application/json").setBody(
                """{"status":true,"data":{"isUserLoggedIn":false,"force_update":$force,"new_update":$update,"direct":false}}"""
            )
        }
        if (request.method == "GET") {
            val file = File(webAppDir, url.encodedPath.removePrefix("/").ifEmpty { "index.html" }).canonicalFile
            if (file.isFile && file.path.startsWith(webAppDir.canonicalPath)) {
                return MockResponse().setBody(Buffer().write(file.readBytes()))
            }
        }
        return MockResponse().setResponseCode(404)
    }

    companion object {
        /** Compares dotted versions part by part as numbers: "5.10.0" is above "5.9". */
        fun compareVersions(a: String, b: String): Int {
            val left = a.split('.').map { it.toIntOrNull() ?: 0 }
            val right = b.split('.').map { it.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(left.size, right.size)) {
                val diff = left.getOrElse(i) { 0 } - right.getOrElse(i) { 0 }
                if (diff != 0) return diff
            }
            return 0
        }
    }
}
