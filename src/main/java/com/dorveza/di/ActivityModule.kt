/*
 * Declares Dagger Android contributions so that SplashActivity and MainActivity each get a
 * generated injector inside the application graph.
 */
package com.dorveza.di

import com.dorveza.ui.main.MainActivity
import com.dorveza.ui.splash.SplashActivity

import dagger.Module
import dagger.android.ContributesAndroidInjector

@Module
abstract class ActivityModule{
    @ContributesAndroidInjector
    abstract fun contributeSplashActivity(): SplashActivity?
    @ContributesAndroidInjector
    abstract fun contributeMainActivity(): MainActivity?

}
