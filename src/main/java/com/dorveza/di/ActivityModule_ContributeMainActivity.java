/*
 * Registers a dagger.android injector for MainActivity. The @Binds, @IntoMap and @ClassKey method
 * puts the subcomponent's factory into a map keyed by MainActivity.class. The @Module attribute
 * lists that subcomponent so the parent component can create it. The private constructor and
 * abstract methods mean the class only carries annotations and is never instantiated.
 */
package com.dorveza.di;

import com.dorveza.ui.main.MainActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.internal.DaggerGenerated;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 * Generated for ActivityModule.contributeMainActivity: binds the MainActivity injector factory into the map
 * that DispatchingAndroidInjector reads.
 */
@Module(subcomponents = ActivityModule_ContributeMainActivity.MainActivitySubcomponent.class)
@DaggerGenerated
public abstract class ActivityModule_ContributeMainActivity {
  private ActivityModule_ContributeMainActivity() {
  }

  @Binds
  @IntoMap
  @ClassKey(MainActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(MainActivitySubcomponent.Factory builder);

  @Subcomponent
  public interface MainActivitySubcomponent extends AndroidInjector<MainActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<MainActivity> {
    }
  }
}
