/*
 * Robolectric tests of MainActivity's device features: SMS Retriever broadcasts reaching the view
 * model, the WebView file chooser with its permission request and camera captures, and geolocation
 * prompts with their permission and location-settings follow-ups. Before each test, Backend's
 * server is reset and MainActivity is launched and waited on. Each test then drives the
 * WebChromeClient the activity installed on its WebView. Permission answers are delivered by
 * calling onRequestPermissionsResult by hand. pageCallback and the geolocation callback record
 * what the page would receive, so the assertions read answer, answered and allowed.
 */
package com.dorveza

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.ClipData
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.dorveza.datamodel.SMSBody
import com.dorveza.ui.main.MainActivity
import com.dorveza.util.LocationHelper
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import unnamed.LocationFailureListener

@RunWith(RobolectricTestRunner::class)
class DeviceFeaturesTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    private lateinit var webView: WebView
    /**
     * The two permissions the upload path asks for together. The grant and denial arrays below
     * follow this order.
     */
    private val uploadPermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    private val location = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    /** What the page was handed: null until it is answered. */
    private var answer: Array<Uri>? = null
    /**
     * Kept apart from answer because a cancelled or denied upload answers null, and only this flag
     * shows the callback ran at all.
     */
    private var answered = false
    private val pageCallback = ValueCallback<Array<Uri>> { answer = it; answered = true }

    @Before
    fun setUp() {
        Backend.reset()
        activity = Backend.launchMain().get()
        webView = activity.findViewById(R.id.webView)
    }

    /**
     * Builds the SMS_RETRIEVED_ACTION broadcast with a Status extra, and the message only when one
     * is given. The always-true waitFor idles the main looper once, so the registered receiver has
     * run before the assertions.
     */
    private fun smsRetrieved(status: Int, message: String?) {
        val intent = Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, Status(status))
        message?.let { intent.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, it) }
        app.sendBroadcast(intent)
        Backend.waitFor("the broadcast") { true }
    }

    @Test
    fun aRetrievedSmsReachesTheViewModel() {
        // Both retriever listeners log a message starting with "SMS Retriever", so this waits
        // until the start task has finished, whether it succeeded or failed.
        Backend.waitFor("the retriever to start") { ShadowLog.getLogs().any { it.msg.startsWith("SMS Retriever") } }
        smsRetrieved(CommonStatusCodes.SUCCESS, "Your code: 4321")
        assertEquals(SMSBody("Your code: 4321"), activity.viewModel.smsLiveData.value)
    }

    @Test
    fun otherStatusesAndMissingMessagesPublishNothing() {
        // A TIMEOUT status, even with a message, and a SUCCESS with no message must both leave
        // smsLiveData without a value.
        smsRetrieved(CommonStatusCodes.TIMEOUT, "late code")
        smsRetrieved(CommonStatusCodes.SUCCESS, null)
        assertNull(activity.viewModel.smsLiveData.value)
    }

    /**
     * Pulls started-for-result intents until the shadow returns null. This drains the queue, so
     * each call sees only intents started since the last one.
     */
    private fun startedForResult() = generateSequence { shadowOf(activity).nextStartedActivityForResult?.intent }.toList()

    /**
     * onShowFileChooser must return true, meaning the activity kept the callback. It must first
     * request permission with code 134. Once both permissions are granted, exactly one
     * ACTION_CHOOSER intent must have been started.
     */
    private fun chooseFile(params: WebChromeClient.FileChooserParams? = null): Intent {
        assertTrue(shadowOf(webView).webChromeClient.onShowFileChooser(webView, pageCallback, params))
        assertEquals(134, shadowOf(activity).lastRequestedPermission.requestCode)
        shadowOf(app).grantPermissions(*uploadPermissions)
        // Robolectric does not answer the request itself. The shadow grant comes first so that
        // later permission checks agree with the result passed here.
        activity.onRequestPermissionsResult(134, uploadPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        return startedForResult().single { it.action == Intent.ACTION_CHOOSER }
    }

    @Test
    fun uploadAsksForPermissionThenHandsThePageThePhotoTaken() {
        // Registers a handler for both capture actions so they resolve. The chooser is then
        // expected to offer a capture intent for each.
        for (action in listOf(MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE)) {
            val camera = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = action } }
            shadowOf(app.packageManager).addResolveInfoForIntent(Intent(action), camera)
        }
        // Single-file mode, any MIME type, no capture requested. The capture intents asserted
        // below do not depend on the page asking for them.
        val anyFile = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent()
        }
        val chooser = chooseFile(anyFile)
        @Suppress("DEPRECATION")
        val captures = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.map { it as Intent }
            .associate { it.action to it.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT) }
        // Each capture's EXTRA_OUTPUT must be a content Uri under the com.dorveza.provider
        // authority, so the camera writes through the app's provider.
        assertEquals(listOf("com.dorveza.provider", "com.dorveza.provider"),
            listOf(MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE).map { captures[it]?.authority })

        // The image capture target is a file under Pictures whose name starts with img_. Exactly
        // one must exist. Writing to it plays the camera's part.
        val photo = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single { it.name.startsWith("img_") }
        photo.writeText("the photo")
        // RESULT_OK with no data intent means the page is answered with the capture file prepared
        // earlier, compared here by path.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null)
        assertEquals(photo.path, answer!!.single().path)
    }

    @Test
    fun severalPickedFilesAllReachThePage() {
        val chooser = chooseFile()
        // Multiple picks arrive in clipData, not in data. Both Uris must reach the page in order.
        val picked = ClipData.newRawUri("", Uri.parse("content://media/1")).apply { addItem(ClipData.Item(Uri.parse("content://media/2"))) }
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().apply { clipData = picked })
        assertEquals(listOf("content://media/1", "content://media/2"), answer!!.map { it.toString() })
    }

    @Test
    fun aCancelledChooserAnswersNull() {
        // A cancelled chooser must still call the page back, with null, so the page can open the
        // chooser again.
        shadowOf(activity).receiveResult(chooseFile(), Activity.RESULT_CANCELED, null)
        assertTrue(answered)
        assertNull(answer)
    }

    @Test
    fun aDeniedUploadPermissionAnswersNull() {
        // The return value is not checked here. A denial of only the first of the two permissions
        // is enough to answer null and start no chooser.
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, pageCallback, null)
        activity.onRequestPermissionsResult(134, uploadPermissions, intArrayOf(PERMISSION_DENIED, PERMISSION_GRANTED))
        assertTrue(answered)
        assertNull(answer)
        assertTrue(startedForResult().none { it.action == Intent.ACTION_CHOOSER })
    }

    private val allowed = mutableListOf<Pair<String?, Boolean>>()
    /**
     * Records every origin and allow pair the page is told, so a double answer would show up as
     * two entries.
     */
    private val geolocation = GeolocationPermissions.Callback { origin, allow, _ -> allowed.add(origin to allow) }

    @Test
    fun locationIsAskedOnceAndAGrantAllowsThePageAndChecksTheSettings() {
        val chrome = shadowOf(webView).webChromeClient
        chrome.onGeolocationPermissionsShowPrompt("https://m.shop.example", geolocation)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(LocationHelper.LOCATION_REQUEST_ID, asked.requestCode)
        // A second prompt while the first request is pending must not issue a new request.
        // assertSame shows that the last recorded request is unchanged.
        chrome.onGeolocationPermissionsShowPrompt("https://m.shop.example", geolocation)
        assertSame(asked, shadowOf(activity).lastRequestedPermission)

        shadowOf(app).grantPermissions(*location)
        activity.onRequestPermissionsResult(LocationHelper.LOCATION_REQUEST_ID, location, intArrayOf(PERMISSION_GRANTED))
        assertEquals(listOf("https://m.shop.example" to true), allowed)
        // After the grant, the origin is allowed once and the location-update flag is set.
        assertTrue(activity.webViewHelper!!.locationHelper.hasRequestedLocationUpdate.get())
    }

    @Test
    fun aDeniedLocationAnswersThePageNo() {
        shadowOf(webView).webChromeClient.onGeolocationPermissionsShowPrompt("https://m.shop.example", geolocation)
        activity.onRequestPermissionsResult(LocationHelper.LOCATION_REQUEST_ID, location, intArrayOf(PERMISSION_DENIED))
        assertEquals(listOf("https://m.shop.example" to false), allowed)
        // A denial answers the origin false and leaves the location-update flag unset.
        assertTrue(!activity.webViewHelper!!.locationHelper.hasRequestedLocationUpdate.get())
    }

    @Test
    fun locationSettingsThatCanBeResolvedAskTheUserToTurnLocationOn() {
        // A PendingIntent wrapped in a RESOLUTION_REQUIRED Status makes the exception resolvable.
        // startResolutionForResult then goes through the activity's intent-sender path, which the
        // shadow records.
        val resolution = PendingIntent.getActivity(app, 0, Intent("settings"), PendingIntent.FLAG_IMMUTABLE)
        LocationFailureListener(activity).onFailure(ResolvableApiException(Status(CommonStatusCodes.RESOLUTION_REQUIRED, null, resolution)))
        assertEquals(LocationHelper.REQUEST_CHECK_SETTINGS, shadowOf(activity).lastIntentSenderRequest.requestCode)
    }

    @Test
    fun theRationaleButtonRunsItsStepAndAsks() {
        var ran = false
        // showRationale shows an AlertDialog whose neutral button runs the given step and then
        // requests the location permission.
        LocationHelper().showRationale(activity) { ran = true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        // The click's effects are waited on by idling the main looper until the step has run.
        Backend.waitFor("the click") { ran }
        assertTrue(ran)
        assertEquals(LocationHelper.LOCATION_REQUEST_ID, shadowOf(activity).lastRequestedPermission.requestCode)
    }
}
