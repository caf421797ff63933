/*
 * Bridges SMS retrieval into the main screen. SmsConsumer receives each SMSBody from the Rx stream
 * and posts it to MainViewModel's live data. The two shared listeners only log whether the
 * retriever task started.
 */
package unnamed

import com.dorveza.datamodel.SMSBody
import com.dorveza.ui.main.MainViewModel
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import io.reactivex.functions.Consumer
import timber.log.Timber

/** Posts each retrieved SMS to the view model's live data. */
class SmsConsumer(private val viewModel: MainViewModel) : Consumer<SMSBody> {
    override fun accept(body: SMSBody) {
        // postValue hands the value to the main thread, so this works from whatever thread
        // delivers the SMS. If several posts arrive before the main thread runs, only the last one
        // is delivered.
        viewModel.smsLiveData.postValue(body)
    }
}

/**
 * Both shared listeners log a message beginning "SMS Retriever", which the tests wait for.
 */
class SmsSuccessListener : OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        Timber.d("SMS Retriever started")
    }

    companion object {
        @JvmField
        val Instance = SmsSuccessListener()
    }
}

class SmsFailureListener : OnFailureListener {
    override fun onFailure(exception: Exception) {
        Timber.e(exception, "SMS Retriever failed to start")
    }

    companion object {
        /**
         * As above, a single stateless instance reachable as a static field.
         */
        @JvmField
        val Instance = SmsFailureListener()
    }
}
