/*
 * Dagger factory for the PublishSubject of SMSBody that carries retrieved messages. Each get()
 * calls AppModule.provideSMSObservable through the static helper. Publisher and subscriber see the
 * same stream only if they receive the same subject object.
 */
package com.dorveza.di;

import com.dorveza.datamodel.SMSBody;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.PublishSubject;

/**
 * Calls AppModule.provideSMSObservable on every get(); the component wraps it in DoubleCheck to share one
 * instance.
 */
@DaggerGenerated
public final class AppModule_ProvideSMSObservableFactory implements Factory<PublishSubject<SMSBody>> {
  public final AppModule module;

  public AppModule_ProvideSMSObservableFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public PublishSubject<SMSBody> get() {
    return provideSMSObservable(module);
  }

  public static AppModule_ProvideSMSObservableFactory create(AppModule module) {
    return new AppModule_ProvideSMSObservableFactory(module);
  }

  public static PublishSubject<SMSBody> provideSMSObservable(AppModule instance) {
    // A null subject from the module fails here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideSMSObservable());
  }
}
