/*
 * Generates a Dagger Android injector so that SMSBroadCastReceiver can receive dependencies from
 * the application graph.
 */
package com.dorveza.di

import com.dorveza.broadcastReceiver.SMSBroadCastReceiver

import dagger.Module
import dagger.android.ContributesAndroidInjector

@Module
abstract class BroadCastReceiverModule{
    @ContributesAndroidInjector
    abstract fun contributeSmsReceiver(): SMSBroadCastReceiver
}
