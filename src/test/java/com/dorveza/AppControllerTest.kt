package com.dorveza

import com.dorveza.di.AppController
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.webengage.sdk.android.WebEngage
import ir.metrix.Metrix
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class AppControllerTest {
    @Test
    fun startSetsUpTheLibraries() {
        val app = RuntimeEnvironment.getApplication() as AppController

        assertTrue(Timber.forest().any { it is Timber.DebugTree })
        assertEquals("YOUR_WEBENGAGE_LICENSE_CODE", WebEngage.get().config?.webEngageKey)
        assertEquals(app.getString(R.string.google_app_id), FirebaseApp.getInstance().options.applicationId)
        assertNotNull(Metrix.userIdListener)

        val token = FirebaseMessaging.getInstance().token
        try { Tasks.await(token, 20, TimeUnit.SECONDS) } catch (e: Exception) { println("token: $e") }
        Backend.waitFor("the token listener") { ShadowLog.getLogs().any { "FCM token" in it.msg } || app.firebaseToken.isNotEmpty() }
        ShadowLog.getLogs().filter { "FCM" in it.msg }.forEach { println(it.msg.take(1500)) }
    }
}
