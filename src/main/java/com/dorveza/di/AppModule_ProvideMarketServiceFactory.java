/*
 * Dagger factory for the Retrofit-backed MarketService. It holds the module and a Retrofit
 * provider. get() resolves the Retrofit first and then passes it to AppModule.provideMarketService
 * through the static helper.
 */
package com.dorveza.di;

import com.dorveza.api.MarketService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Calls AppModule.provideMarketService on every get(); the component wraps it in DoubleCheck to share one
 * instance.
 */
@DaggerGenerated
public final class AppModule_ProvideMarketServiceFactory implements Factory<MarketService> {
  public final AppModule module;

  public final Provider<Retrofit> retrofitProvider;

  public AppModule_ProvideMarketServiceFactory(AppModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MarketService get() {
    // The Retrofit is fetched from its provider on each get(). Whether separate MarketService
    // instances share one Retrofit therefore depends on how that provider is scoped.
    return provideMarketService(module, retrofitProvider.get());
  }

  public static AppModule_ProvideMarketServiceFactory create(AppModule module, Provider<Retrofit> retrofitProvider) {
    return new AppModule_ProvideMarketServiceFactory(module, retrofitProvider);
  }

  public static MarketService provideMarketService(AppModule instance, Retrofit retrofit) {
    // A null service from the module throws a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideMarketService(retrofit));
  }
}
