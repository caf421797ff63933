/*
 * Fills SplashActivity's marketService and deviceDetail fields from two providers. injectMembers
 * resolves MarketService first, then DeviceDetail, each at injection time. Each value goes to its
 * own static setter, which writes the field directly. The static setters can also be called one by
 * one by code that already holds the values.
 */
package com.dorveza.ui.splash;

import com.dorveza.api.MarketService;
import com.dorveza.datamodel.DeviceDetail;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

/**
 * Writes SplashActivity's fields by direct assignment. The component calls the static setters
 * itself and never builds this injector.
 */
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  public final Provider<MarketService> marketServiceProvider;

  public final Provider<DeviceDetail> deviceDetailProvider;

  public SplashActivity_MembersInjector(Provider<MarketService> marketServiceProvider,
      Provider<DeviceDetail> deviceDetailProvider) {
    this.marketServiceProvider = marketServiceProvider;
    this.deviceDetailProvider = deviceDetailProvider;
  }

  public static MembersInjector<SplashActivity> create(Provider<MarketService> marketServiceProvider,
      Provider<DeviceDetail> deviceDetailProvider) {
    return new SplashActivity_MembersInjector(marketServiceProvider, deviceDetailProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    // The order here is the only ordering between the two fields. Neither setter reads the other
    // field.
    injectMarketService(instance, marketServiceProvider.get());
    injectDeviceDetail(instance, deviceDetailProvider.get());
  }

  @InjectedFieldSignature("com.dorveza.ui.splash.SplashActivity.marketService")
  public static void injectMarketService(SplashActivity instance, MarketService marketService) {
    // Direct field write with no null check.
    instance.marketService = marketService;
  }

  @InjectedFieldSignature("com.dorveza.ui.splash.SplashActivity.deviceDetail")
  public static void injectDeviceDetail(SplashActivity instance, DeviceDetail deviceDetail) {
    // Direct field write; the DeviceDetail is stored exactly as the provider or caller gave it.
    instance.deviceDetail = deviceDetail;
  }
}
