/*
 * The application class builds the Dagger graph and starts logging and third-party SDKs when the
 * process launches. DaggerApplication calls applicationInjector to get the component, and this
 * class binds itself both as AppController and as Context. onCreate publishes the instance through
 * the companion object. It then plants Timber for debug builds, registers WebEngage lifecycle
 * callbacks, initializes Firebase and requests the messaging token, activates YandexMetrica, and
 * registers a Metrix user id listener.
 */
package com.dorveza.di

import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.dorveza.BuildConfig
import com.webengage.sdk.android.WebEngageActivityLifeCycleCallbacks
import com.webengage.sdk.android.WebEngageConfig
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

import dagger.android.AndroidInjector
import dagger.android.DaggerApplication

import ir.metrix.Metrix
import ir.metrix.UserIdListener

import java.util.Locale

import timber.log.Timber

import unnamed.FirebaseTokenListener

class AppController : DaggerApplication() {
    var firebaseToken = ""

    companion object {
        /**
         * Set at the start of onCreate, so reading it any earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: AppController
    }

    override fun applicationInjector(): AndroidInjector<out DaggerApplication> {
        // The same object fills both @BindsInstance slots; Dagger's build() fails if either one is
        // left unset.
        return DaggerApplicationComponent.builder().application(this).context(this).build()
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        //Timber
        if (BuildConfig.BUILD_TYPE.toLowerCase(Locale.ROOT) == "debug")
            Timber.plant(Timber.DebugTree())

        // WebEngage
        val webEngageConfig = WebEngageConfig.Builder()
            .setWebEngageKey("YOUR_WEBENGAGE_LICENSE_CODE")
            .setDebugMode(BuildConfig.BUILD_TYPE.toLowerCase(Locale.ROOT) == "debug")
            .build()
        registerActivityLifecycleCallbacks(
            WebEngageActivityLifeCycleCallbacks(this, webEngageConfig)
        )
        // END WebEngage

        //Firebase
        FirebaseApp.initializeApp(this)
        // getInstance depends on the initializeApp call above; the token arrives asynchronously
        // through the listener, which is given this application.
        FirebaseMessaging.getInstance().token.addOnCompleteListener(FirebaseTokenListener(this))
        //End Of Firebase

        //YandexMetrica
        // A placeholder of the form the library accepts (it refuses any other); the project's own
        // key goes here.
        val config: YandexMetricaConfig = YandexMetricaConfig.newConfigBuilder("00000000-0000-0000-0000-000000000000")
            .withLocationTracking(false)
            .build()

        // Activation with the config has to come before auto-tracking is enabled on the next line.
        YandexMetrica.activate(applicationContext, config)
        YandexMetrica.enableActivityAutoTracking(this)

        // The listener only logs the received id and stores it nowhere.
        Metrix.setUserIdListener(object : UserIdListener {
            override fun onUserIdReceived(metrixUserId: String) {
                Log.i("Metrix", "userId: $metrixUserId")
            }
        })
        //End Of YandexMetrica

    }
}
