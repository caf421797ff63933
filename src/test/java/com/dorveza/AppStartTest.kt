package com.dorveza

import org.robolectric.RuntimeEnvironment
import com.dorveza.di.AppController
import com.dorveza.ui.splash.SplashActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun androidStartsTheAppAndTheSplashIsInjected() {
        Backend.reset()
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, AppController.instance)

        val splash = Robolectric.buildActivity(SplashActivity::class.java).create().get()

        assertNotNull(splash.marketService)
        assertNotNull(splash.deviceDetail)
        assertNotNull(splash.findViewById(R.id.animationView))
    }
}
