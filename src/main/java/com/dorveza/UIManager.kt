/*
 * Drives the loading, splash and offline states of a WebView screen by toggling views from the
 * activity's layout. setLoading is the hub: it slides and fades the WebView, sets appLoaded, then
 * hides the splash once loading has ended. setLoadingProgress ends loading when progress reaches a
 * threshold, and setOffline goes through it before swapping the WebView for an offline panel.
 * Views are looked up at construction, so the activity's content view must already be set.
 */
package com.dorveza

import android.app.Activity
import android.app.ActivityManager
import android.graphics.BitmapFactory
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar

class UIManager(private val activity: Activity) {
    private val spinner: ProgressBar = activity.findViewById(R.id.progressSpinner)
    private val offlineContainer: LinearLayout = activity.findViewById(R.id.offlineContainer)
    private val webView: WebView = activity.findViewById(R.id.webView)
    private var appLoaded = false
    private var splashLayout: View = activity.findViewById(R.id.splashLayout)

    init {
        // Tapping the offline panel reloads the page and clears appLoaded.
        offlineContainer.setOnClickListener { webView.reload(); setLoading(true) }
    }

    fun changeRecentAppsIcon() {
        val icon = BitmapFactory.decodeResource(activity.resources, R.drawable.market)

        val typedValue = TypedValue()
        activity.theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        val colorPrimary = typedValue.data

        val taskDesc = ActivityManager.TaskDescription(
            activity.resources.getString(R.string.app_name),
            icon,
            colorPrimary
        )

        activity.setTaskDescription(taskDesc)
        icon.recycle()
    }

    fun hideSplashLayout() {
        if (appLoaded) {
            activity.runOnUiThread {
                splashLayout.visibility = View.GONE
            }
        }
    }

    fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            spinner.visibility = View.VISIBLE
            webView.animate().translationX(Constants.SLIDE_EFFECT).alpha(0.5f)
                .setInterpolator(AccelerateInterpolator()).start()
        } else {
            // Starts the WebView on the opposite side so it slides back to zero.
            webView.translationX = Constants.SLIDE_EFFECT * -1
            webView.animate().translationX(0f)
                .alpha(1.0f).setInterpolator(DecelerateInterpolator()).start()
            spinner.visibility = View.INVISIBLE
        }
        // appLoaded only becomes true after setLoading(false), so the splash stays until a load
        // has finished.
        appLoaded = !isLoading
        hideSplashLayout()
    }

    fun setLoadingProgress(progress: Int) {
        // The appLoaded check makes repeated progress callbacks above the threshold end loading
        // only once per load.
        if (progress >= Constants.PROGRESS_THRESHOLD && !appLoaded) {
            setLoading(false)
        }
    }

    fun setOffline(isOffline: Boolean) {
        if (isOffline) {
            // Sends 100 through the progress path so an unfinished load is ended before the
            // offline panel shows.
            setLoadingProgress(100)
            webView.visibility = View.INVISIBLE
            offlineContainer.visibility = View.VISIBLE
        } else {
            webView.visibility = View.VISIBLE
            offlineContainer.visibility = View.INVISIBLE
        }
    }
}
