/*
 * Dagger factory for SharedPreferences. It holds the module and a provider of AppController, the
 * application object. On each get() it resolves the application and passes it to
 * AppModule.provideSharedPreferences as the context.
 */
package com.dorveza.di;

import android.content.SharedPreferences;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Calls AppModule.provideSharedPreferences on every get(); the component wraps it in DoubleCheck to share one
 * instance.
 */
@DaggerGenerated
public final class AppModule_ProvideSharedPreferencesFactory implements Factory<SharedPreferences> {
  public final AppModule module;

  /**
   * Supplies AppController, the application class, so the preferences come from the application
   * context rather than any activity's.
   */
  public final Provider<AppController> applicationContextProvider;

  public AppModule_ProvideSharedPreferencesFactory(AppModule module, Provider<AppController> applicationContextProvider) {
    this.module = module;
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public SharedPreferences get() {
    // The application is fetched from its provider on every get() before the module method runs.
    return provideSharedPreferences(module, applicationContextProvider.get());
  }

  public static AppModule_ProvideSharedPreferencesFactory create(AppModule module, Provider<AppController> applicationContextProvider) {
    return new AppModule_ProvideSharedPreferencesFactory(module, applicationContextProvider);
  }

  public static SharedPreferences provideSharedPreferences(AppModule instance, AppController applicationContext) {
    // A null from the module throws a NullPointerException, because the binding is not @Nullable.
    return Preconditions.checkNotNullFromProvides(instance.provideSharedPreferences(applicationContext));
  }
}
