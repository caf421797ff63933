/*
 * Registers a dagger.android injector for SMSBroadCastReceiver. The @Binds, @IntoMap and @ClassKey
 * method places the receiver's subcomponent factory into the class-keyed injector map under
 * SMSBroadCastReceiver.class. Listing the subcomponent in @Module lets the parent component create
 * it. The class has a private constructor and only abstract members, so it is never instantiated.
 */
package com.dorveza.di;

import com.dorveza.broadcastReceiver.SMSBroadCastReceiver;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.internal.DaggerGenerated;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 * Generated for BroadCastReceiverModule.contributeSmsReceiver: binds the SMSBroadCastReceiver injector factory into the map
 * that DispatchingAndroidInjector reads.
 */
@Module(subcomponents = BroadCastReceiverModule_ContributeSmsReceiver.SMSBroadCastReceiverSubcomponent.class)
@DaggerGenerated
public abstract class BroadCastReceiverModule_ContributeSmsReceiver {
  private BroadCastReceiverModule_ContributeSmsReceiver() {
  }

  @Binds
  @IntoMap
  @ClassKey(SMSBroadCastReceiver.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(SMSBroadCastReceiverSubcomponent.Factory builder);

  @Subcomponent
  public interface SMSBroadCastReceiverSubcomponent extends AndroidInjector<SMSBroadCastReceiver> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<SMSBroadCastReceiver> {
    }
  }
}
