/*
 * Dagger factory for AddQueryInterceptor, with no dependencies of its own. Both get() and the
 * static provideAddQueryInterceptor end in AppModule.provideAddQueryInterceptor, so each call goes
 * back to the module.
 */
package com.dorveza.di;

import com.dorveza.api.interceptor.AddQueryInterceptor;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Calls AppModule.provideAddQueryInterceptor on every get(); the component wraps it in DoubleCheck to share one
 * instance.
 */
@DaggerGenerated
public final class AppModule_ProvideAddQueryInterceptorFactory implements Factory<AddQueryInterceptor> {
  public final AppModule module;

  public AppModule_ProvideAddQueryInterceptorFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public AddQueryInterceptor get() {
    return provideAddQueryInterceptor(module);
  }

  public static AppModule_ProvideAddQueryInterceptorFactory create(AppModule module) {
    return new AppModule_ProvideAddQueryInterceptorFactory(module);
  }

  public static AddQueryInterceptor provideAddQueryInterceptor(AppModule instance) {
    // checkNotNullFromProvides throws a NullPointerException when the module method returns null,
    // because the binding is not marked @Nullable.
    return Preconditions.checkNotNullFromProvides(instance.provideAddQueryInterceptor());
  }
}
