/*
 * Dagger factory for the Retrofit instance. It depends on providers for OkHttpClient and Gson,
 * which are resolved on each get() and passed to AppModule.provideRetrofitClient. The static
 * helper lets a caller that already holds both build the Retrofit directly.
 */
package com.dorveza.di;

import com.google.gson.Gson;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Calls AppModule.provideRetrofitClient on every get(); the component wraps it in DoubleCheck to share one
 * instance.
 */
@DaggerGenerated
public final class AppModule_ProvideRetrofitClientFactory implements Factory<Retrofit> {
  public final AppModule module;

  public final Provider<OkHttpClient> okHttpClientProvider;

  public final Provider<Gson> gsonProvider;

  public AppModule_ProvideRetrofitClientFactory(AppModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // The OkHttpClient is resolved before Gson. Each provider's own get() runs on every call here.
    return provideRetrofitClient(module, okHttpClientProvider.get(), gsonProvider.get());
  }

  public static AppModule_ProvideRetrofitClientFactory create(AppModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    return new AppModule_ProvideRetrofitClientFactory(module, okHttpClientProvider, gsonProvider);
  }

  public static Retrofit provideRetrofitClient(AppModule instance, OkHttpClient okHttpClient, Gson gson) {
    // Throws a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideRetrofitClient(okHttpClient, gson));
  }
}
