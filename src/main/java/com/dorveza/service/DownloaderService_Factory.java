package com.dorveza.service;

import android.content.SharedPreferences;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Unscoped, so every get() builds a new DownloaderService. The component wraps it in DoubleCheck,
 * which is what makes that service a single instance.
 */
@DaggerGenerated
public final class DownloaderService_Factory implements Factory<DownloaderService> {
  public final Provider<SharedPreferences> preferencesProvider;

  public DownloaderService_Factory(Provider<SharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public DownloaderService get() {
    return newInstance(preferencesProvider.get());
  }

  public static DownloaderService_Factory create(
      Provider<SharedPreferences> preferencesProvider) {
    return new DownloaderService_Factory(preferencesProvider);
  }

  /**
   * Builds directly from an instance already in hand, skipping any provider.
   */
  public static DownloaderService newInstance(SharedPreferences preferences) {
    return new DownloaderService(preferences);
  }
}
