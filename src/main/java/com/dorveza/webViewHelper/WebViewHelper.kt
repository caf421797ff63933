/*
 * Wraps the activity's WebView and routes the activity's lifecycle, permission and activity-result
 * callbacks into it. setupWebView must run once before pages load: it sets the cookie, JavaScript,
 * storage, cache and user-agent settings and installs a chrome client and a view client. The
 * chrome client forwards load progress, file choosers and geolocation prompts. The view client
 * serves cached scripts from a local caches directory, re-encodes images through Glide, sends some
 * links to external apps and reports main-frame load errors to UIManager. A geolocation request
 * that still needs permission waits in pendingOrigin and pendingCallback until onPermissionResult
 * settles it.
 */
package com.dorveza.webViewHelper

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dorveza.Constants
import com.dorveza.R
import com.dorveza.UIManager
import com.dorveza.util.HttpDownloadUtility
import com.dorveza.util.LocationHelper
import com.dorveza.util.DorveZaUrlMapper
import com.webengage.sdk.android.bridge.WebEngageMobileBridge

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.Locale

import timber.log.Timber

import unnamed.CacheFileFilter
import unnamed.LoadContentRunnable

/**
 * All fields are set during construction, and webView.settings is read at once, so the activity's
 * layout must already contain R.id.webView.
 */
class WebViewHelper(private val activity: Activity, private val uiManager: UIManager)  {

    val locationHelper = LocationHelper()
    val urlMapper = DorveZaUrlMapper()
    val fileUploadHelper = WebViewFileUploadHelper(activity)
    val webView = activity.findViewById<WebView>(R.id.webView)
    val webSettings = webView.settings

    /**
     * The geolocation request saved while the system permission dialog is open; onPermissionResult
     * reads both fields and then clears pendingCallback.
     */
    var pendingOrigin: String? = null
    var pendingCallback: GeolocationPermissions.Callback? = null

    /**
     * Compresses the bitmap into memory at quality 80 and returns a stream over those bytes; for
     * PNG the quality value is ignored because the format is lossless.
     */
    private fun getBitmapInputStream(bitmap: Bitmap, format: Bitmap.CompressFormat): InputStream {
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(format, 80, outputStream)
        val byteArray: ByteArray = outputStream.toByteArray()
        return ByteArrayInputStream(byteArray)
    }

    /**
     * An unsupported-scheme error posts a LoadContentRunnable to the main looper after 100 ms;
     * every other error code puts the UI in offline mode.
     */
    private fun handleLoadError(errorCode: Int) {
        when (errorCode) {
            WebViewClient.ERROR_UNSUPPORTED_SCHEME -> {
                android.os.Handler(Looper.getMainLooper()).postDelayed(LoadContentRunnable(this), 100)
            }
            else -> uiManager.setOffline(true)
        }
    }

    @SuppressLint("JavascriptInterface")
    fun addJavascriptInterface(jsInterface: Any, name: String) {
        webView.addJavascriptInterface(jsInterface, name)
    }

    /**
     * activeNetworkInfo is null when there is no network, so both null and not-connected select
     * the cache-first mode; any connected network restores the default mode.
     */
    fun forceCacheIfOffline() {
        val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = connectivityManager.activeNetworkInfo
        if (!(netInfo != null && netInfo.isConnected)) {
            webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        } else {
            webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        }
    }

    /**
     * Builds a new map on each call, so a caller may add entries without changing later results.
     */
    fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        headers["Accept-Encoding"] = "gzip"
        return headers
    }

    /**
     * Returns true when WebView history had an entry to go back to, and false so the caller can
     * handle the back press itself.
     */
    fun goBack(): Boolean {
        return if (webView.canGoBack()) {
            webView.goBack()
            true
        } else false
    }

    fun loadHome() {
        webView.loadUrl(Constants.WEBAPP_URL)
    }

    /**
     * Empty or foreign URLs fall back to the home page; a web-app URL is loaded in its mapped
     * form, or unchanged when the mapper returns null.
     */
    fun loadIntentUrl(url: String) {
        if (url.isEmpty() || !isWebAppUrl(url)) loadHome()
        else webView.loadUrl(url.let { urlMapper.map(it) ?: it })
    }

    /**
     * For a web-app host h, "h" and "a.h" match but "xh" does not, because a suffix match must
     * start with a dot; URLs with no host, such as "tel:" links, return false.
     */
    private fun isWebAppUrl(url: String): Boolean {
        val host = Uri.parse(url).host?.lowercase(Locale.ROOT) ?: return false
        val webAppHost = Constants.WEBAPP_HOST.toString().lowercase(Locale.ROOT)
        return host == webAppHost || host.endsWith(".$webAppHost")
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        fileUploadHelper.onActivityResult(requestCode, resultCode, data)
    }

    fun onPause() { webView.onPause() }

    /**
     * The third callback argument is false, so WebView does not remember the grant or refusal for
     * the origin.
     */
    fun onPermissionResult(requestCode: Int, grantResults: IntArray) {
        when (requestCode) {
            // location permission request
            LocationHelper.LOCATION_REQUEST_ID -> {
                // An empty grantResults array counts as a refusal.
                if (grantResults.isNotEmpty() && grantResults[0] == PERMISSION_GRANTED) {
                    pendingCallback?.invoke(pendingOrigin, true, false)
                    locationHelper.startLocationUpdate(activity)
                } else pendingCallback?.invoke(pendingOrigin, false, false)
                // Cleared so that a later permission result cannot answer the same request twice.
                pendingCallback = null
            }
            else -> fileUploadHelper.onPermissionResult(requestCode, grantResults)
        }
    }

    fun onResume() { webView.onResume() }

    fun onDestroy() {

    }

    fun setupWebView() {
        CookieManager.getInstance().setAcceptCookie(true)
        webSettings.javaScriptEnabled = true
        webSettings.setSupportMultipleWindows(true)
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        if (Constants.ENABLE_MIXED_CONTENT)  webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        // With both flags on, the result is USER_AGENT, a space, then USER_AGENT_POSTFIX; with
        // only the postfix flag on, the postfix is added after WebView's own agent string.
        if (Constants.OVERRIDE_USER_AGENT || Constants.POSTFIX_USER_AGENT) webSettings.userAgentString = with (webSettings) {
            (if (Constants.OVERRIDE_USER_AGENT) Constants.USER_AGENT else userAgentString).let {
                if (Constants.POSTFIX_USER_AGENT) "$it ${Constants.USER_AGENT_POSTFIX}" else it }
        }

        webView.setWebChromeClient(object : WebChromeClient() {

            // Returning true tells WebView the message was handled.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                Log.d("ConsoleLog", consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId()
                )
                return true
            }

            // Opens no new window: it asks WebView for the href of the focused node, loads that
            // URL in this same view and returns false when there is none.
            override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
                val href = view.handler.obtainMessage()
                view.requestFocusNodeHref(href)
                val url: String? = href.data.getString("url")
                return if (url != null) {
                    webView.loadUrl(url)
                    true
                } else false
            }

            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
                // Without permission, the prompt's callback stores the origin and callback for
                // onPermissionResult; with permission, the origin is granted at once and location
                // updates start.
                if (!locationHelper.hasPermission(activity)) {
                    locationHelper.showLocationPrompt(activity) {
                        pendingOrigin = origin
                        pendingCallback = callback
                    }
                } else {
                    callback?.invoke(origin, true, false)
                    locationHelper.startLocationUpdate(activity)
                }
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // newProgress runs from 0 to 100.
                uiManager.setLoadingProgress(newProgress)
                super.onProgressChanged(view, newProgress)
            }

            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
                                           fileChooserParams: FileChooserParams?
            ) = fileUploadHelper.onShowFileChooser(webView, filePathCallback, fileChooserParams)
        })

        webView.setWebViewClient(object : WebViewClient() {
            // Used as the index into the list of cached files, so the first match is served.
            private val DEFAULT_CODE = 0
            // Resolves to filesDir/caches, the same path that cachesDir builds.
            private val cacheDirectory = with (activity) { File(cachesDir(this)) }
            // Wraps a stream as a 200 OK UTF-8 response with a wildcard CORS header, so scripts
            // served from the cache are accepted cross-origin.
            fun webResourceResponse(fileFormat: String, fis: InputStream): WebResourceResponse {
                val headers: MutableMap<String, String> = HashMap()
                headers["Access-Control-Allow-Origin"] = "*"
                return WebResourceResponse(fileFormat, "UTF-8", 200, "OK", headers, fis)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Shows the loading state for each new page navigation.
                uiManager.setLoading(true)
            }

            @Deprecated("Deprecated in Java")
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                // Legacy callback for releases before M; on M and later the overload that takes a
                // WebResourceRequest handles errors, so only one of the two acts.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    handleLoadError(errorCode)
            }

            @Override
            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                if (url != null) {
                    //cachesDir Directory resides into application storage.

                    try {
                        //name of the requested file, taken from the url
                        val file = HttpDownloadUtility.extractFilenameFromUrl(url)
                        // Only a URL ending in ".js" with a non-empty file name is looked up in
                        // the cache; a script with no cached copy falls through to the network,
                        // and a ".js" URL with an empty name goes on to the image checks.
                        if (file.isNotEmpty() && url.endsWith(".js")) {
                            //listFiles() returns list of all matching files within filename filter in form of java.io.File
                            val files = cacheDirectory.listFiles(CacheFileFilter(file))
                            if (files != null && files.isNotEmpty()) {
                                Timber.e("PSA-Cache $file cached")
                                val fis = FileInputStream(files[DEFAULT_CODE])
                                return webResourceResponse("application/javascript", fis)
                            }
                        } else {
                            when {
                                // Extensions are matched anywhere in the lower-cased URL, so
                                // "photo.JPEG?w=200" takes the JPEG branch.
                                url.lowercase(Locale.ROOT).contains(".jpg") || url.lowercase(Locale.ROOT)
                                    .contains(".jpeg") -> {
                                    val bitmap = Glide.with(webView).asBitmap()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).load(url).submit().get()
                                    val inputStream = getBitmapInputStream(bitmap, Bitmap.CompressFormat.JPEG)
                                    return WebResourceResponse("image/jpg", "UTF-8", inputStream)
                                }
                                url.lowercase(Locale.ROOT).contains(".png") -> {
                                    val bitmap = Glide.with(webView).asBitmap()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).load(url).submit().get()
                                    val inputStream = getBitmapInputStream(bitmap, Bitmap.CompressFormat.PNG)
                                    return WebResourceResponse("image/png", "UTF-8", inputStream)
                                }
                                url.lowercase(Locale.ROOT).contains(".webp") -> {
                                    val bitmap = Glide.with(webView).asBitmap()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).load(url).submit().get()
                                    // Android R deprecated the plain WEBP format, so the lossy
                                    // variant is used there and the old constant below R.
                                    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        val inputStream = getBitmapInputStream(bitmap, Bitmap.CompressFormat.WEBP_LOSSY)
                                        WebResourceResponse("image/webp", "UTF-8", inputStream)
                                    } else {
                                        val inputStream = getBitmapInputStream(bitmap, Bitmap.CompressFormat.WEBP)
                                        WebResourceResponse("image/webp", "UTF-8", inputStream)
                                    }
                                }
                                else -> return super.shouldInterceptRequest(view, url)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                return super.shouldInterceptRequest(view, url)
            }

            // A URL containing "bank" anywhere is handed to an external activity, with the result
            // returned under PAYMENT_GATEWAY_REQUEST_ID; tel, mailto and geo links open an
            // external app. Returning true stops WebView from loading either kind itself, and all
            // other URLs take the default path.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                Log.i("webclient", request?.requestHeaders.toString())
                val url = request?.url?.toString() ?: ""
                if (url.contains("bank")) {
                    val intent = Intent(Intent.ACTION_VIEW, request?.url)
                    activity.startActivityForResult(intent, PAYMENT_GATEWAY_REQUEST_ID)
                    return true
                } else if (
                    url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("geo:0,0?q=")
                ) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    try {
                        activity.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // With no app to handle the link, the error is printed and true is still
                        // returned, so the page stays where it is.
                        e.printStackTrace()
                    }
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val url = request.url.toString()
                    // Only a failure whose URL equals the page's current URL counts, so failed
                    // subresources such as images never switch the UI to offline.
                    if (view.url == url) handleLoadError(error.errorCode)
                }
            }
        })
        // Exposes the WebEngage bridge to page scripts under this global name.
        webView.addJavascriptInterface(WebEngageMobileBridge(activity), "__WEBENGAGE_MOBILE_BRIDGE__")
    }

    /**
     * JavaScript source strings meant to be run by the caller in the page.
     */
    object JSFunctions {
        fun goBack() = "history.back()"
        fun logout() = "JSBridge.logout()"
    }

    companion object {
        fun cachesDir(context: Context) = context.filesDir.toString()+ File.separator +"caches"

        /**
         * Request code that identifies the payment-gateway result in onActivityResult.
         */
        const val PAYMENT_GATEWAY_REQUEST_ID = 1235
    }
}
