package unnamed

import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import com.dorveza.R
import com.dorveza.api.model.BaseResponse
import com.dorveza.api.model.LoadResponse
import com.dorveza.ui.main.MainActivity
import com.dorveza.ui.splash.SplashActivity
import io.reactivex.functions.Consumer

/** Shows or hides the splash's animation, or MainActivity's bottom progress bar. */
class ProgressRunnable(private val activity: Activity, private val show: Boolean) : Runnable {
    override fun run() {
        val view: View = when (activity) {
            is SplashActivity -> activity.animationView
            else -> activity.findViewById<ProgressBar>(R.id.progressBarBottom)
        }
        view.visibility = if (show) View.VISIBLE else View.GONE
    }
}

/** The splash's update answer: hides the progress, then decides on the UI thread. */
class UpdateResponseConsumer(private val activity: SplashActivity) : Consumer<BaseResponse<LoadResponse>> {
    override fun accept(response: BaseResponse<LoadResponse>) {
        activity.showProgress(false)
        activity.runOnUiThread { activity.checkForUpdate(response.data) }
    }
}

/** The splash's failed update check: hides the progress, then shows the error dialog. */
class UpdateErrorHandler(private val activity: SplashActivity) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        activity.showProgress(false)
        activity.runOnUiThread { activity.showError() }
    }
}

/** MainActivity's update answer: hides the progress, then decides on the UI thread. */
class UpdateSuccessHandler(private val activity: MainActivity) : Consumer<BaseResponse<LoadResponse>> {
    override fun accept(response: BaseResponse<LoadResponse>) {
        activity.showSplashLayoutProgress(false)
        activity.runOnUiThread { activity.checkForUpdate(response.data) }
    }
}

/** MainActivity's failed update check: hides the progress, then shows the error dialog. */
class MainUpdateErrorHandler(private val activity: MainActivity) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        activity.showSplashLayoutProgress(false)
        activity.runOnUiThread { activity.showError() }
    }
}
