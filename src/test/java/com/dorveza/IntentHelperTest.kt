/*
 * Tests IntentHelper under Robolectric by calling each helper on a bare Activity and reading back
 * the intent the activity shadow recorded as started, so the assertions check an intent's action,
 * data, extras, component or package rather than any real navigation. The tests that depend on
 * whether an intent resolves turn on checkActivities, so an intent no activity can handle fails
 * instead of being recorded. The delayed-start test advances the main looper's clock by hand to
 * show the start waits for its delay.
 */
package com.dorveza

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import com.dorveza.ui.main.MainActivity
import com.dorveza.util.IntentHelper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class IntentHelperTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh activity;
     * setup() takes it through create, start and resume.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val shadow = shadowOf(activity)

    /**
     * nextStartedActivity pops from a queue, so each call consumes one intent; the assertions must
     * read them in the order the helpers fired them.
     */
    private fun started(): Intent = shadow.nextStartedActivity

    @Test
    fun eachCallStartsTheIntentItsNameSays() {
        // The number is trimmed at both ends while the inner space is percent-encoded: " 0912 345
        // " becomes tel:0912%20345.
        IntentHelper.call(activity, " 0912 345 ")
        assertEquals(Intent.ACTION_DIAL to "tel:0912%20345", started().let { it.action to it.data.toString() })

        IntentHelper.sms(activity, "0912", "hello")
        started().let {
            assertEquals(Intent.ACTION_SENDTO to Uri.parse("smsto:0912"), it.action to it.data)
            assertEquals("hello", it.getStringExtra("sms_body"))
        }

        IntentHelper.direction(activity, 35.7, 51.4)
        assertEquals("google.navigation:q=35.7, 51.4", started().data.toString())

        IntentHelper.openInBrowser(activity, "https://shop.example/about")
        assertEquals(Intent.ACTION_VIEW to Uri.parse("https://shop.example/about"), started().let { it.action to it.data })

        IntentHelper.share(activity, "body", "subject")
        // share wraps its SEND intent in a chooser, so the text and subject sit on the inner
        // intent stored under EXTRA_INTENT.
        @Suppress("DEPRECATION")
        val shared = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf("body", "subject"), listOf(shared.getStringExtra(Intent.EXTRA_TEXT), shared.getStringExtra(Intent.EXTRA_SUBJECT)))

        // Besides starting MainActivity, this overload must apply the slide-in transition and
        // finish the caller, which the next three assertions check.
        IntentHelper.startActivityAndFinishThis(activity, MainActivity::class.java, Uri.parse("https://m.shop.example/x"), Intent.ACTION_VIEW)
        assertEquals(MainActivity::class.java.name, started().component?.className)
        assertEquals(R.anim.slide_in_left_to_right, shadow.pendingTransitionEnterAnimationResourceId)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aDeepLinkGoesToThisAppOnlyAndOneNothingHandlesToasts() {
        // With checkActivities on, startActivity throws for an intent nothing resolves, which lets
        // the second link fail and the toast show.
        shadowOf(activity.application).checkActivities(true)
        assertTrue(IntentHelper.sendDeepLink(activity, "https://m.shop.example/product/1"))
        assertEquals("com.dorveza", started().`package`)

        assertFalse(IntentHelper.sendDeepLink(activity, "https://elsewhere.example/product/1"))
        assertEquals(activity.getString(R.string.errorParsingLink), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutGooglePlayTheStorePageOpensInAnotherStore() {
        shadowOf(activity.application).checkActivities(true)
        // Registers a non-Play store as the only handler for the market URI; the expected null
        // package shows the helper falls back to an unpinned intent any store can take.
        val store = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.farsitel.bazaar"; name = "Store" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dorveza")), store)
        IntentHelper.updateApplication(activity)
        started().let { assertEquals(Uri.parse("market://details?id=com.dorveza") to null, it.data to it.`package`) }
    }

    @Test
    fun theDelayedStartWaitsForItsDelay() {
        IntentHelper.startActivityAndFinishThis(activity, MainActivity::class.java, 500)
        // 499 ms is one short of the 500 ms delay, so nothing may have started yet; the single
        // millisecond after it must trigger both the start and the finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499))
        assertNull(shadow.nextStartedActivity)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(MainActivity::class.java.name, started().component?.className)
        assertTrue(activity.isFinishing)
    }
}
