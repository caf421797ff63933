package com.dorveza.di;

import javax.inject.Provider;

/** Supplies a new SMS receiver subcomponent factory bound to the given component. */
public class SmsReceiverFactoryProvider implements Provider {

    public final DaggerApplicationComponent component;

    public SmsReceiverFactoryProvider(DaggerApplicationComponent component) {
        this.component = component;
    }

    @Override
    public Object get() {
        // Returns a new factory on every call, bound to this component's bindings.
        return component.new SmsReceiverSubcomponentFactory();
    }
}
