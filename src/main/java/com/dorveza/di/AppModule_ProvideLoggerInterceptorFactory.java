/*
 * Dagger factory for OkHttp's HttpLoggingInterceptor. It holds only the module, and each get()
 * reaches AppModule.provideLoggerInterceptor through the static helper.
 */
package com.dorveza.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Calls AppModule.provideLoggerInterceptor on every get(); the component wraps it in DoubleCheck to share one
 * instance.
 */
@DaggerGenerated
public final class AppModule_ProvideLoggerInterceptorFactory implements Factory<HttpLoggingInterceptor> {
  public final AppModule module;

  public AppModule_ProvideLoggerInterceptorFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public HttpLoggingInterceptor get() {
    return provideLoggerInterceptor(module);
  }

  public static AppModule_ProvideLoggerInterceptorFactory create(AppModule module) {
    return new AppModule_ProvideLoggerInterceptorFactory(module);
  }

  public static HttpLoggingInterceptor provideLoggerInterceptor(AppModule instance) {
    // checkNotNullFromProvides rejects a null result with a NullPointerException, because the
    // binding is not @Nullable.
    return Preconditions.checkNotNullFromProvides(instance.provideLoggerInterceptor());
  }
}
