/*
 * Bridges the Play services SMS Retriever API to an injected Rx stream. startListeningForSMS
 * starts the retriever and attaches the success and failure listeners. When a message arrives, the
 * system delivers SMS_RETRIEVED_ACTION to onReceive, which emits its text as an SMSBody on the
 * shared PublishSubject for any subscriber.
 */
package com.dorveza.broadcastReceiver

import android.content.Context
import android.content.Intent

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.dorveza.datamodel.SMSBody

import dagger.android.DaggerBroadcastReceiver

import io.reactivex.subjects.PublishSubject

import javax.inject.Inject

import timber.log.Timber

import unnamed.SmsFailureListener
import unnamed.SmsSuccessListener

class SMSBroadCastReceiver : DaggerBroadcastReceiver() {
    @Inject
    lateinit var smsObservable: PublishSubject<SMSBody>

    companion object {
        fun startListeningForSMS(context: Context) {
            var client = SmsRetriever.getClient(context)
            var task = client.startSmsRetriever()

            task.addOnSuccessListener(SmsSuccessListener.Instance)
            task.addOnFailureListener(SmsFailureListener.Instance)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // The superclass injects smsObservable here, so this call must come before the subject is
        // used.
        super.onReceive(context, intent)
        val action = intent?.action
        if (SmsRetriever.SMS_RETRIEVED_ACTION == action) {
            val extras = intent!!.extras
            val smsRetrieverStatus = extras?.get(SmsRetriever.EXTRA_STATUS) as Status
            Timber.e("SMS received")
            // Only SUCCESS is handled; any other status code is dropped without emitting.
            when (smsRetrieverStatus.statusCode) {
                CommonStatusCodes.SUCCESS -> {
                    // The safe cast makes a missing or non-String message yield null, so nothing
                    // is emitted.
                    val resString = extras?.get(SmsRetriever.EXTRA_SMS_MESSAGE) as? String
                    resString?.let { data ->
                        smsObservable.onNext(SMSBody(data))
                    }
                }
            }
        }
    }
}
