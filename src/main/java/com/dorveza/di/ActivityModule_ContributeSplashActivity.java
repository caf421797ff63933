/*
 * Registers a dagger.android injector for SplashActivity by binding its subcomponent factory into
 * the class-keyed injector map under SplashActivity.class. Listing the subcomponent in @Module is
 * what lets the parent component build it. The class has a private constructor and only abstract
 * methods, so nothing ever creates an instance of it.
 */
package com.dorveza.di;

import com.dorveza.ui.splash.SplashActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.internal.DaggerGenerated;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 * Generated for ActivityModule.contributeSplashActivity: binds the SplashActivity injector factory into the map
 * that DispatchingAndroidInjector reads.
 */
@Module(subcomponents = ActivityModule_ContributeSplashActivity.SplashActivitySubcomponent.class)
@DaggerGenerated
public abstract class ActivityModule_ContributeSplashActivity {
  private ActivityModule_ContributeSplashActivity() {
  }

  @Binds
  @IntoMap
  @ClassKey(SplashActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(SplashActivitySubcomponent.Factory builder);

  @Subcomponent
  public interface SplashActivitySubcomponent extends AndroidInjector<SplashActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<SplashActivity> {
    }
  }
}
