/*
 * Dagger factory for AnalyticsManager that needs only the module. get() routes through the static
 * provideAnalyticsManager, so the module method runs again on every call.
 */
package com.dorveza.di;

import com.dorveza.managers.AnalyticsManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Calls AppModule.provideAnalyticsManager on every get(); the component wraps it in DoubleCheck to share one
 * instance.
 */
@DaggerGenerated
public final class AppModule_ProvideAnalyticsManagerFactory implements Factory<AnalyticsManager> {
  public final AppModule module;

  public AppModule_ProvideAnalyticsManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public AnalyticsManager get() {
    return provideAnalyticsManager(module);
  }

  public static AppModule_ProvideAnalyticsManagerFactory create(AppModule module) {
    return new AppModule_ProvideAnalyticsManagerFactory(module);
  }

  public static AnalyticsManager provideAnalyticsManager(AppModule instance) {
    // A null from the module fails here with a NullPointerException, since the binding is not
    // @Nullable.
    return Preconditions.checkNotNullFromProvides(instance.provideAnalyticsManager());
  }
}
