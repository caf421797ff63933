/*
 * Robolectric tests of application startup, read through the AppController that Robolectric
 * created. They check that a Timber DebugTree is planted, that WebEngage and Firebase carry the
 * configured key and app id, that Metrix has a user-id listener, and that a token request
 * completes. The second test drives FirebaseTokenListener directly.
 */
package com.dorveza

import com.dorveza.di.AppController
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.webengage.sdk.android.WebEngage
import ir.metrix.Metrix
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import timber.log.Timber
import unnamed.FirebaseTokenListener

@RunWith(RobolectricTestRunner::class)
class AppControllerTest {
    private val app = RuntimeEnvironment.getApplication() as AppController

    @Test
    fun startPlantsTimberConfiguresWebEngageFirebaseAndMetrixAndAsksForTheToken() {
        assertTrue(Timber.forest().any { it is Timber.DebugTree })
        assertEquals("YOUR_WEBENGAGE_LICENSE_CODE", WebEngage.get().config?.webEngageKey)
        assertEquals(app.getString(R.string.google_app_id), FirebaseApp.getInstance().options.applicationId)
        assertNotNull(Metrix.userIdListener)
        // The placeholder options get no token; the listener logs why.
        Backend.waitFor("the token listener") { ShadowLog.getLogs().any { it.msg.startsWith("Fetching the FCM token failed") } }
        // The failed fetch leaves firebaseToken as the empty string, because the listener writes
        // only on success.
        assertEquals("", app.firebaseToken)
    }

    @Test
    fun aTokenThatArrivesIsKept() {
        // Tasks.forResult yields a task that has already completed successfully, so the listener
        // runs at once without Firebase.
        FirebaseTokenListener(app).onComplete(Tasks.forResult("token-1"))
        assertEquals("token-1", app.firebaseToken)
    }
}
