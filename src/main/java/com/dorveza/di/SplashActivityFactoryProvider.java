package com.dorveza.di;

import javax.inject.Provider;

/** Supplies a new SplashActivity subcomponent factory bound to the given component. */
public class SplashActivityFactoryProvider implements Provider {

    public final DaggerApplicationComponent component;

    public SplashActivityFactoryProvider(DaggerApplicationComponent component) {
        this.component = component;
    }

    @Override
    public Object get() {
        // Returns a new factory on every call, bound to the stored component's bindings.
        return component.new SplashActivitySubcomponentFactory();
    }
}
