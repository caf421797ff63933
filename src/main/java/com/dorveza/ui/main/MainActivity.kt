/*
 * Hosts the app's web content behind a splash screen and starts with an app-update check. The
 * check runs through marketService, and its outcome comes back through UpdateSuccessHandler or
 * MainUpdateErrorHandler. From there the code moves on to checkForUpdate or showError.
 * checkForUpdate either shows a ConfirmDialog or hides the splash and posts LoadContentRunnable.
 * Lifecycle, back, permission and activity-result events are passed on to webViewHelper when it is
 * set. handleIntent chooses between a deep-link URL and the home page, using intentHandled so a
 * VIEW link is loaded only once per delivered intent.
 */
package com.dorveza.ui.main

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorveza.R
import com.dorveza.UIManager
import com.dorveza.api.MarketService
import com.dorveza.api.model.LoadResponse
import com.dorveza.datamodel.DeviceDetail
import com.dorveza.dialog.ConfirmDialog
import com.dorveza.dialog.DialogCallback
import com.dorveza.dialog.ErrorDialog
import com.dorveza.managers.AnalyticsManager
import com.dorveza.managers.UserManager
import com.dorveza.util.IntentHelper
import com.dorveza.webViewHelper.WebViewHelper
import dagger.android.AndroidInjection
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import unnamed.LoadContentRunnable
import unnamed.MainUpdateErrorHandler
import unnamed.ProgressRunnable
import unnamed.UpdateSuccessHandler

class MainActivity : AppCompatActivity() {
    @Inject
    lateinit var marketService: MarketService

    @Inject
    lateinit var userManager: UserManager

    @Inject
    lateinit var deviceDetail: DeviceDetail

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var viewModel: MainViewModel

    /**
     * Every use of webViewHelper and uiManager here goes through a safe call, so while either is
     * null the forwarded calls do nothing.
     */
    var webViewHelper: WebViewHelper? = null
    var uiManager: UIManager? = null
    private var intentHandled = false
    /**
     * Holds the pending update request so that onDestroy can dispose it and no handler runs
     * against a destroyed activity.
     */
    private var updateCheck: Disposable? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        webViewHelper?.onActivityResult(requestCode, resultCode, data)
    }


    override fun onBackPressed() {
        try {
            // When webViewHelper is null, back presses are ignored. When goBack returns false,
            // meaning there is no web history left, the exit event is sent and the default back
            // handling runs. Any throwable is printed and swallowed.
            webViewHelper?.let {
                if (!it.goBack()) {
                    analyticsManager.sendWebengageEvent(AnalyticsManager.Keys.EXIT)
                    super.onBackPressed()
                }
            }
        }catch (e:Throwable){
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The injected fields are only usable after this call, so nothing before it may touch
        // marketService or the other lateinit fields.
        AndroidInjection.inject(this)
        // The update check, and with it the content load, starts only on a fresh launch. On
        // recreation from saved state this method starts neither.
        if (savedInstanceState == null) getLatestVersion()
    }

    override fun onDestroy() {
        updateCheck?.dispose()
        webViewHelper?.onDestroy()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        intent?.let {
            // Launcher intents are skipped, so reopening the app from the launcher does not reload
            // content. For any other intent, intentHandled is cleared so its VIEW URL can load.
            if (!it.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                intentHandled = false
                handleIntent(it)
            }
        }
        super.onNewIntent(intent)
    }

    override fun onPause() {
        webViewHelper?.onPause()
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        webViewHelper?.onPermissionResult(requestCode, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        webViewHelper?.onResume()
        webViewHelper?.forceCacheIfOffline()
        super.onResume()
    }

    /**
     * The request runs on the IO scheduler. Results arrive on the shared single-thread scheduler,
     * not the UI thread, so UI work must be posted. Destroying the activity drops the answer.
     */
    fun getLatestVersion() {
        // Splash progress is posted with runOnUiThread, so this also works when a retry calls it
        // off the UI thread.
        showSplashLayoutProgress(true)
        updateCheck = marketService.getAppUpdate(deviceDetail.udid)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.single())
            .subscribe(UpdateSuccessHandler(this), MainUpdateErrorHandler(this))
    }

    fun handleIntent(intent: Intent?) {
        var url: String
        try {
            // A null intent throws here and falls into the catch, which loads home.
            val action = intent!!.action
            if (!intentHandled
                && action != null
                && action == Intent.ACTION_VIEW
            ) {
                val data = intent.data
                // An ACTION_VIEW intent with no data gives "" here. Nothing is then loaded,
                // neither the URL nor home.
                url = data?.toString() ?: ""
                if (url != "") {
                    // The flag is set before loading. A second call for the same intent is no
                    // longer VIEW-eligible and takes the else branch to loadHome.
                    intentHandled = true
                    webViewHelper?.loadIntentUrl(url)
                }
            } else {
                webViewHelper?.loadHome()
            }
        } catch (e: Exception) {
            webViewHelper?.loadHome()
        }

    }

    fun checkForUpdate(response: LoadResponse) {

        if (response.hasUpdate) {
            // With a forced update, both buttons finish the activity, and only the positive one
            // also opens the update. The content is never loaded.
            if (response.isForceUpdate) {
                val positiveButtonText = getString(R.string.update)
                val negativeButtonText = getString(R.string.exit)
                val dialog = ConfirmDialog(positiveButtonText, negativeButtonText)
                dialog.message = getString(R.string.app_update_required)
                dialog.dialogCallback = object : DialogCallback {
                    override fun positiveButtonClicked() {
                        dialog.dismiss()
                        IntentHelper.finishActivityWithAnimation(this@MainActivity)
                        IntentHelper.updateApplication(this@MainActivity)
                    }

                    override fun negativeButtonClicked() {
                        dialog.dismiss()
                        IntentHelper.finishActivityWithAnimation(this@MainActivity)
                    }
                }
                dialog.show(supportFragmentManager, "UpdateDialog")
            } else {
                val positiveButtonText = getString(R.string.yes)
                val negativeButtonText = getString(R.string.no)
                val dialog = ConfirmDialog(positiveButtonText, negativeButtonText)
                dialog.message = getString(R.string.app_update_required)
                dialog.dialogCallback = object : DialogCallback {
                    // Unlike the other buttons, this one does not dismiss the dialog first. It
                    // finishes the activity and opens the update.
                    override fun positiveButtonClicked() {
                        IntentHelper.finishActivityWithAnimation(this@MainActivity)
                        IntentHelper.updateApplication(this@MainActivity)
                    }

                    override fun negativeButtonClicked() {
                        dialog.dismiss()
                        // Declining an optional update continues exactly like the no-update case:
                        // hide the splash, then post the content load to the UI thread.
                        uiManager?.hideSplashLayout()
                        runOnUiThread(LoadContentRunnable(this@MainActivity))
                    }
                }
                dialog.show(supportFragmentManager, "UpdateDialog")
            }
        } else {
            uiManager?.hideSplashLayout()
            runOnUiThread(LoadContentRunnable(this))
        }
    }


    fun showError() {
        try {
            val positiveButtonText = getString(R.string.retry)
            val dialog = ErrorDialog(positiveButtonText)
            dialog.message = getString(R.string.encountered_error)
            dialog.dialogCallback = object : DialogCallback {
                // Retry re-runs getLatestVersion, which shows the splash progress again and
                // replaces updateCheck with a new request.
                override fun positiveButtonClicked() {
                    dialog.dismiss()
                    getLatestVersion()
                }

                override fun negativeButtonClicked() {
                    // do nothing currently
                }
            }
            dialog.show(supportFragmentManager, "ErrorDialog")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun showSplashLayoutProgress(visible: Boolean) {
        runOnUiThread(ProgressRunnable(this, visible))
    }


    companion object {
        const val DEFAULT_VALUE = 0
    }
}
