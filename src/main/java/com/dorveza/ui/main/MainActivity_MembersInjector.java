package com.dorveza.ui.main;

import com.dorveza.api.MarketService;
import com.dorveza.datamodel.DeviceDetail;
import com.dorveza.managers.AnalyticsManager;
import com.dorveza.managers.UserManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

/**
 * Writes MainActivity's fields by direct assignment, so those fields must not be private. The
 * component calls the static setters itself and never builds this injector.
 */
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  public final Provider<MainViewModel> viewModelProvider;

  public final Provider<AnalyticsManager> analyticsManagerProvider;

  public final Provider<UserManager> userManagerProvider;

  public final Provider<MarketService> marketServiceProvider;

  public final Provider<DeviceDetail> deviceDetailProvider;

  public MainActivity_MembersInjector(Provider<MainViewModel> viewModelProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<UserManager> userManagerProvider,
      Provider<MarketService> marketServiceProvider,
      Provider<DeviceDetail> deviceDetailProvider) {
    this.viewModelProvider = viewModelProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.userManagerProvider = userManagerProvider;
    this.marketServiceProvider = marketServiceProvider;
    this.deviceDetailProvider = deviceDetailProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<MainViewModel> viewModelProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<UserManager> userManagerProvider,
      Provider<MarketService> marketServiceProvider,
      Provider<DeviceDetail> deviceDetailProvider) {
    return new MainActivity_MembersInjector(viewModelProvider, analyticsManagerProvider, userManagerProvider, marketServiceProvider, deviceDetailProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Calls each provider's get() once per activity. Unscoped providers therefore give every
    // activity its own objects.
    injectViewModel(instance, viewModelProvider.get());
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
    injectUserManager(instance, userManagerProvider.get());
    injectMarketService(instance, marketServiceProvider.get());
    injectDeviceDetail(instance, deviceDetailProvider.get());
  }

  // Names the field this method writes. It must match the field assigned below.
  @InjectedFieldSignature("com.dorveza.ui.main.MainActivity.viewModel")
  public static void injectViewModel(MainActivity instance, MainViewModel viewModel) {
    instance.viewModel = viewModel;
  }

  @InjectedFieldSignature("com.dorveza.ui.main.MainActivity.analyticsManager")
  public static void injectAnalyticsManager(MainActivity instance,
      AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }

  @InjectedFieldSignature("com.dorveza.ui.main.MainActivity.userManager")
  public static void injectUserManager(MainActivity instance, UserManager userManager) {
    instance.userManager = userManager;
  }

  @InjectedFieldSignature("com.dorveza.ui.main.MainActivity.marketService")
  public static void injectMarketService(MainActivity instance, MarketService marketService) {
    instance.marketService = marketService;
  }

  @InjectedFieldSignature("com.dorveza.ui.main.MainActivity.deviceDetail")
  public static void injectDeviceDetail(MainActivity instance, DeviceDetail deviceDetail) {
    instance.deviceDetail = deviceDetail;
  }
}
