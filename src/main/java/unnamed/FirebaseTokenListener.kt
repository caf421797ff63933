package unnamed

import com.dorveza.di.AppController
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import timber.log.Timber

/** Keeps the push token in AppController.firebaseToken, or logs why there is none. */
class FirebaseTokenListener(private val appController: AppController) : OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        if (task.isSuccessful) appController.firebaseToken = task.result ?: ""
        else Timber.w(task.exception, "Fetching the FCM token failed")
    }
}
