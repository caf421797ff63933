package unnamed

import com.dorveza.UIManager
import com.dorveza.javascriptInterfaces.PWABridge
import com.dorveza.ui.main.MainActivity
import com.dorveza.webViewHelper.WebViewHelper

/**
 * Posted by MainActivity once no update stands in the way: builds the UI manager and the WebView
 * helper, sets the WebView up, loads the launch intent and starts caching and SMS retrieval.
 * Posted by WebViewHelper after an unsupported scheme: loads home.
 */
class LoadContentRunnable private constructor(
    private val mainActivity: MainActivity?,
    private val homeLoader: WebViewHelper?
) : Runnable {
    constructor(activity: MainActivity) : this(activity, null)
    constructor(webViewHelper: WebViewHelper) : this(null, webViewHelper)

    override fun run() {
        homeLoader?.loadHome()
        mainActivity?.run {
            val ui = uiManager ?: UIManager(this).also { uiManager = it }
            val helper = webViewHelper ?: WebViewHelper(this, ui).also { webViewHelper = it }
            helper.setupWebView()
            helper.addJavascriptInterface(PWABridge(userManager, analyticsManager), PWABridge.BRIDGE_NAME)
            ui.changeRecentAppsIcon()
            handleIntent(intent)
            viewModel.startCaching()
            viewModel.startObservingSMS()
        }
    }
}
