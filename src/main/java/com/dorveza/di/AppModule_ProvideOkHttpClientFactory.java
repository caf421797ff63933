/*
 * Dagger factory for the OkHttpClient. It holds the module plus providers for the two interceptors
 * the client is built from. On each get() it resolves AddQueryInterceptor and then
 * HttpLoggingInterceptor, and passes both to AppModule.provideOkHttpClient. The static
 * provideOkHttpClient lets callers that already hold both interceptors build the client without
 * the providers.
 */
package com.dorveza.di;

import com.dorveza.api.interceptor.AddQueryInterceptor;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Calls AppModule.provideOkHttpClient on every get(); the component wraps it in DoubleCheck to share one
 * instance.
 */
@DaggerGenerated
public final class AppModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  public final AppModule module;

  public final Provider<AddQueryInterceptor> addQueryInterceptorProvider;

  public final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  public AppModule_ProvideOkHttpClientFactory(AppModule module, Provider<AddQueryInterceptor> addQueryInterceptorProvider, Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    this.module = module;
    this.addQueryInterceptorProvider = addQueryInterceptorProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Both providers are queried on every get(), in the order of the arguments. A new client built
    // here gets the same interceptor objects only if those providers are scoped.
    return provideOkHttpClient(module, addQueryInterceptorProvider.get(), loggingInterceptorProvider.get());
  }

  public static AppModule_ProvideOkHttpClientFactory create(AppModule module, Provider<AddQueryInterceptor> addQueryInterceptorProvider, Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    return new AppModule_ProvideOkHttpClientFactory(module, addQueryInterceptorProvider, loggingInterceptorProvider);
  }

  public static OkHttpClient provideOkHttpClient(AppModule instance, AddQueryInterceptor addQueryInterceptor, HttpLoggingInterceptor loggingInterceptor) {
    // A null client from the module throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideOkHttpClient(addQueryInterceptor, loggingInterceptor));
  }
}
