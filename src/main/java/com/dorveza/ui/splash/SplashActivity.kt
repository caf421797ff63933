/*
 * Shows a startup screen that checks for an app update before the main screen opens. After
 * injection, getLatestVersion shows progress and requests the update status for the device's udid,
 * passing results and errors to handler objects built around this activity. checkForUpdate then
 * shows a forced-update dialog, an optional-update dialog, or opens MainActivity directly.
 * showError offers a retry that starts the request again, and the request's Disposable is kept so
 * onDestroy can stop it.
 */
package com.dorveza.ui.splash

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.dorveza.R
import com.dorveza.api.MarketService
import com.dorveza.api.model.LoadResponse
import com.dorveza.datamodel.DeviceDetail
import com.dorveza.dialog.ConfirmDialog
import com.dorveza.dialog.DialogCallback
import com.dorveza.dialog.ErrorDialog
import com.dorveza.ui.main.MainActivity
import com.dorveza.util.IntentHelper
import dagger.android.AndroidInjection
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import unnamed.ProgressRunnable
import unnamed.UpdateErrorHandler
import unnamed.UpdateResponseConsumer

class SplashActivity: AppCompatActivity() {
    @Inject
    lateinit var marketService: MarketService
    @Inject
    lateinit var deviceDetail: DeviceDetail
    lateinit var animationView: LottieAnimationView
    /**
     * Stays null until getLatestVersion runs, and each retry replaces it, so only the latest
     * request is disposed.
     */
    private var updateCheck: Disposable? = null

    companion object {
        const val defaultStatus = 0
    }

    /**
     * isForceUpdate is read only when hasUpdate is true, so with hasUpdate false the app opens
     * MainActivity whatever the force flag says. For example, hasUpdate true with isForceUpdate
     * false shows a Yes/No dialog, where No goes on to MainActivity.
     */
    fun checkForUpdate(response: LoadResponse) {
        if (response.hasUpdate)
            // In the forced case neither button reaches MainActivity: both finish this activity,
            // and only the update button also calls updateApplication.
            if (response.isForceUpdate) {
                val dialog = ConfirmDialog(getString(R.string.update), getString(R.string.exit))
                dialog.message = getString(R.string.app_update_required)
                dialog.dialogCallback = object : DialogCallback {
                    override fun positiveButtonClicked() {
                        dialog.dismiss()
                        IntentHelper.finishActivityWithAnimation(this@SplashActivity)
                        IntentHelper.updateApplication(this@SplashActivity)
                    }

                    override fun negativeButtonClicked() {
                        dialog.dismiss()
                        IntentHelper.finishActivityWithAnimation(this@SplashActivity)
                    }

                }
                dialog.show(supportFragmentManager, "UpdateDialog")
            } else {
                val dialog = ConfirmDialog(getString(R.string.yes), getString(R.string.no))
                dialog.message = getString(R.string.app_update_required)
                dialog.dialogCallback = object : DialogCallback {
                    override fun positiveButtonClicked() {
                        IntentHelper.finishActivityWithAnimation(this@SplashActivity)
                        IntentHelper.updateApplication(this@SplashActivity)
                    }

                    override fun negativeButtonClicked() {
                        dialog.dismiss()
                        IntentHelper.startActivityAndFinishThis(this@SplashActivity, MainActivity::class.java, intent.data, intent.action)
                    }

                }
                dialog.show(supportFragmentManager, "UpdateDialog")
            } else {
            IntentHelper.startActivityAndFinishThis(this, MainActivity::class.java, intent.data, intent.action)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate so it applies when the window and views
        // are created.
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Injection has to happen before getLatestVersion, which reads the lateinit fields and
        // would throw if they were unset.
        AndroidInjection.inject(this)
        animationView = findViewById(R.id.animationView)
        getLatestVersion()
    }

    override fun onDestroy() {
        // Disposing stops the update callbacks, which were built with this activity, from running
        // after it is destroyed.
        updateCheck?.dispose()
        super.onDestroy()
    }

    /**
     * The request runs on the io scheduler and results arrive on the shared single-thread
     * scheduler, not the main thread. UI work from those callbacks has to be posted to the UI
     * thread.
     */
    fun getLatestVersion() {
        showProgress(true)
        val udid = deviceDetail.udid
        updateCheck = marketService.getAppUpdate(udid)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.single())
            .subscribe(UpdateResponseConsumer(this), UpdateErrorHandler(this))

    }

    fun showError() {
        val dialog = ErrorDialog(getString(R.string.retry))
        dialog.message = getString(R.string.encountered_error)
        dialog.dialogCallback = object : DialogCallback {
            override fun positiveButtonClicked() {
                dialog.dismiss()
                getLatestVersion()
            }

            override fun negativeButtonClicked() {
                TODO("Not yet implemented")
            }

        }
        dialog.show(supportFragmentManager, "ErrorDialog")
    }

    fun showProgress(show: Boolean) {
        // runOnUiThread lets this be called from the background scheduler that delivers results.
        // On the main thread the runnable runs at once.
        runOnUiThread(ProgressRunnable(this, show))
    }


}
