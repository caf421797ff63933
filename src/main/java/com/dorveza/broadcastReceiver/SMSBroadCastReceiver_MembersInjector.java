/*
 * Fills SMSBroadCastReceiver's smsObservable field with the PublishSubject of SMSBody that its
 * provider supplies. injectMembers asks the provider for a subject only when injection runs, not
 * when the injector is built. It then hands the subject to the static setter. Code that already
 * holds a subject can call that setter on its own.
 */
package com.dorveza.broadcastReceiver;

import com.dorveza.datamodel.SMSBody;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import io.reactivex.subjects.PublishSubject;

import javax.inject.Provider;

/**
 * Writes SMSBroadCastReceiver's subject field by direct assignment. The component calls the static
 * setter itself and never builds this injector.
 */
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SMSBroadCastReceiver_MembersInjector implements MembersInjector<SMSBroadCastReceiver> {
  public final Provider<PublishSubject<SMSBody>> smsObservableProvider;

  public SMSBroadCastReceiver_MembersInjector(Provider<PublishSubject<SMSBody>> smsObservableProvider) {
    this.smsObservableProvider = smsObservableProvider;
  }

  public static MembersInjector<SMSBroadCastReceiver> create(
      Provider<PublishSubject<SMSBody>> smsObservableProvider) {
    return new SMSBroadCastReceiver_MembersInjector(smsObservableProvider);
  }

  @Override
  public void injectMembers(SMSBroadCastReceiver instance) {
    injectSmsObservable(instance, smsObservableProvider.get());
  }

  @InjectedFieldSignature("com.dorveza.broadcastReceiver.SMSBroadCastReceiver.smsObservable")
  public static void injectSmsObservable(SMSBroadCastReceiver instance,
      PublishSubject<SMSBody> smsObservable) {
    // A plain field write with no null check, so whatever the caller passes is stored as it is.
    instance.smsObservable = smsObservable;
  }
}
