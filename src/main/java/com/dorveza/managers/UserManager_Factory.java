package com.dorveza.managers;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Caches nothing, so every get() builds a new UserManager. Any sharing has to come from wrapping
 * this factory, for example in DoubleCheck.
 */
@DaggerGenerated
public final class UserManager_Factory implements Factory<UserManager> {
  public final Provider<SharedPreferences> preferencesProvider;

  public final Provider<Gson> gsonProvider;

  public UserManager_Factory(Provider<SharedPreferences> preferencesProvider,
      Provider<Gson> gsonProvider) {
    this.preferencesProvider = preferencesProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public UserManager get() {
    return newInstance(preferencesProvider.get(), gsonProvider.get());
  }

  public static UserManager_Factory create(Provider<SharedPreferences> preferencesProvider,
      Provider<Gson> gsonProvider) {
    return new UserManager_Factory(preferencesProvider, gsonProvider);
  }

  /**
   * For callers that already hold both dependencies and need no providers.
   */
  public static UserManager newInstance(SharedPreferences preferences, Gson gson) {
    return new UserManager(preferences, gson);
  }
}
