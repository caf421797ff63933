package com.dorveza.di;

import javax.inject.Provider;

/** Supplies a new MainActivity subcomponent factory bound to the given component. */
public class MainActivityFactoryProvider implements Provider {

    public final DaggerApplicationComponent component;

    public MainActivityFactoryProvider(DaggerApplicationComponent component) {
        this.component = component;
    }

    @Override
    public Object get() {
        // Returns a new factory on every call, bound to the stored component's bindings.
        return component.new MainActivitySubcomponentFactory();
    }
}
