/*
 * Keeps an SMS subscription and starts caching and SMS listening for the main screen. In init it
 * subscribes an SmsConsumer to the injected PublishSubject and holds that subscription until
 * onCleared. startCaching and startObservingSMS are separate calls.
 */
package com.dorveza.ui.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorveza.broadcastReceiver.SMSBroadCastReceiver
import com.dorveza.datamodel.SMSBody
import com.dorveza.di.AppController
import com.dorveza.service.DownloaderService
import com.dorveza.webViewHelper.WebViewHelper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import unnamed.SmsConsumer

class MainViewModel @Inject
constructor(val smsRetriever: PublishSubject<SMSBody>, val downloadService: DownloaderService, val appController: AppController) : ViewModel() {
    // clear() in onCleared disposes the SMS subscription, so the subject stops delivering to this
    // instance.
    private val disposables: CompositeDisposable = CompositeDisposable()
    val smsLiveData: MutableLiveData<SMSBody> = MutableLiveData()

    init {
        // A PublishSubject does not replay, so SMS bodies emitted before this view model is built
        // are never received.
        disposables.add(smsRetriever.subscribe(SmsConsumer(this)))
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    fun startCaching() {
        // Caching is started into the web view's cache directory, which is resolved from
        // appController.
        downloadService.start(WebViewHelper.cachesDir(appController), true)
    }

    fun startObservingSMS() {
        SMSBroadCastReceiver.startListeningForSMS(appController)
    }

}
