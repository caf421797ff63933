/*
 * The root Dagger graph is scoped @Singleton, so AppModule's singletons live as long as this
 * component. The support, activity and receiver modules supply Android injectors, and the Builder
 * needs the AppController and a Context before build().
 */
package com.dorveza.di

import android.content.Context

import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjector
import dagger.android.support.AndroidSupportInjectionModule

import javax.inject.Singleton

@Singleton
@Component(modules = [AndroidSupportInjectionModule::class, AppModule::class, ActivityModule::class, BroadCastReceiverModule::class])
interface ApplicationComponent : AndroidInjector<AppController> {
    override fun inject(application: AppController)

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun application(application: AppController): Builder

        @BindsInstance
        fun context(context: Context): Builder

        fun build(): ApplicationComponent
    }
}
