package unnamed

import android.app.Activity
import com.dorveza.util.IntentHelper

/** Starts the destination and finishes the current activity, once the delay has passed. */
class DelayedStartRunnable(private val activity: Activity, private val destination: Class<*>?) : Runnable {
    override fun run() {
        IntentHelper.startActivityAndFinishThis(activity, destination)
    }
}
