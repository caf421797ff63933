/*
 * Provides the app-wide networking, storage and event objects. Each provider is @Singleton, so the
 * component creates each object once and shares it. The request stack is built as a chain: both
 * interceptors feed the OkHttp client, the client and Gson feed Retrofit, and Retrofit creates the
 * MarketService implementation. SharedPreferences are drawn from the AppController bound in the
 * component builder. The SMSBody PublishSubject is a single instance handed to every injection
 * site, so emitters and subscribers share it.
 */
package com.dorveza.di

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dorveza.BuildConfig
import com.dorveza.Constants
import com.dorveza.api.MarketService
import com.dorveza.api.interceptor.AddQueryInterceptor
import com.dorveza.datamodel.SMSBody
import com.dorveza.managers.AnalyticsManager

import dagger.Module
import dagger.Provides

import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
class AppModule {

    @Provides
    @Singleton
    fun provideRetrofitClient(
        okHttpClient: OkHttpClient,
        gson: Gson
    ): Retrofit {
        // Retrofit rejects a base URL whose path does not end in a slash. The converter uses the
        // serializeNulls Gson, and the RxJava2 adapter lets MarketService methods return Rx types.
        return Retrofit.Builder()
            .baseUrl(Constants.API_URL)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .build()
    }

    @Provides
    @Singleton
    fun provideMarketService(retrofit: Retrofit): MarketService =
        retrofit.create(
            MarketService::class.java
        )

    /**
     * Each entry is a Kotlin Pair of name and value built with the to operator, all fixed strings.
     */
    @Provides
    @Singleton
    fun provideAddQueryInterceptor() =
        AddQueryInterceptor(
            "source" to "ANDROID",
            "appVersion" to "5.1.0",
            "client" to "ANDROID"
        )

    @Provides
    @Singleton
    fun provideLoggerInterceptor() = HttpLoggingInterceptor().apply {
        // Bodies and headers may carry tokens, so they are logged only in debug builds
        level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
    }

    /**
     * OkHttp runs application interceptors in the order they are added, so the logger sees each
     * request after AddQueryInterceptor has handled it. Writes are allowed 120 seconds, while
     * reads and connects get 40.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(
        addQueryInterceptor: AddQueryInterceptor,
        loggingInterceptor: HttpLoggingInterceptor
    ): OkHttpClient {
        return OkHttpClient.Builder()
            .readTimeout(40, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .connectTimeout(40, TimeUnit.SECONDS)
            .addInterceptor(addQueryInterceptor)
            .addInterceptor(loggingInterceptor)
            .build()
    }

    @Provides
    @Singleton
    fun provideGson(): Gson {
        // Null fields are written out as JSON null instead of being omitted, wherever this Gson is
        // used.
        return GsonBuilder().serializeNulls().create()
    }

    @Provides
    @Singleton
    fun provideAnalyticsManager(): AnalyticsManager {
        return AnalyticsManager()
    }

    /**
     * Backed by a private preferences file of this name in the app's own storage.
     */
    @Provides
    @Singleton
    fun provideSharedPreferences(applicationContext: AppController): SharedPreferences = applicationContext
        .getSharedPreferences("DorveZaSharedPreferences", Context.MODE_PRIVATE)

    /**
     * A PublishSubject replays nothing, so a subscriber only receives SMSBody items emitted after
     * it subscribes.
     */
    @Provides
    @Singleton
    fun provideSMSObservable(): PublishSubject<SMSBody> = PublishSubject.create()
}
