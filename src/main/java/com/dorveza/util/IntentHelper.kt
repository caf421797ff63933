/*
 * Wraps Android intent launching behind one stateless singleton object that UI code calls instead
 * of building intents itself. Some methods hand data to other apps: the dialer, SMS, navigation,
 * browser, share sheet and app store. Most others move between this app's own screens and pair
 * each start or finish with a fixed pair of slide or fade transitions. Every
 * overridePendingTransition call comes right after its startActivity, startActivityForResult or
 * finish call on the same activity, because the platform only applies the transition to the
 * activity change that was just requested. The only state is the public store-package map read by
 * updateApplication.
 */
package com.dorveza.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.dorveza.R
import unnamed.DelayedStartRunnable

object IntentHelper {
    fun call(context: Context, phoneNumber: String) {
        // ACTION_DIAL only fills in the dialer and does not place the call. NEW_TASK lets a
        // non-activity Context, such as an application context, start it.
        val intent = Intent(Intent.ACTION_DIAL)
        // Numbers holding '#' take a separate path. fromParts encodes the trimmed number as the
        // scheme-specific part and adds "#" as the fragment.
        if (phoneNumber.contains("#")) {
            intent.data = Uri.fromParts("tel", phoneNumber.trim { it <= ' ' }, "#")
        } else {
            // The trim drops leading and trailing characters at or below space (controls and
            // blanks). Uri.encode then percent-encodes everything except letters, digits, a few
            // unreserved marks and '#'. For example, "  0912 345 " becomes "tel:0912%20345".
            intent.data = Uri.parse("tel:" + Uri.encode(phoneNumber.trim { it <= ' ' }, "#"))
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // A missing dialer or a rejected start is only printed, so callers get no signal that
        // nothing opened.
        try {
            context.startActivity(intent)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun sms(context: Context, phoneNumber: String, body: String?) {
        // smsto with the trimmed number opens a messaging app addressed to it. The "sms_body"
        // extra pre-fills the text, and a null body leaves it empty.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber.trim { it <= ' ' }))
        intent.putExtra("sms_body", body)
        try {
            context.startActivity(intent)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun direction(context: Context, latitude: Double, longitude: Double) {
        // The coordinates are formatted with Double's default toString and joined by ", ". For
        // example, 35.7 and 51.4 give "google.navigation:q=35.7, 51.4".
        val intent = Intent(Intent.ACTION_VIEW, (Uri.parse("google.navigation:q=$latitude, $longitude")))
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun openInBrowser(context: Context, url: String?) {
        val openURL = Intent(Intent.ACTION_VIEW)
        // No browser is named, so the system picks whichever app handles the URL's scheme.
        openURL.data = Uri.parse(url)
        try {
            context.startActivity(openURL)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Returns true only when the start call returned without throwing. The parse and start both
     * sit inside the try, so any exception shows the errorParsingLink toast and yields false.
     */
    fun sendDeepLink(currentActivity: Activity, url: String?): Boolean {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // setPackage limits resolution to activities of this app, so the link never opens in
            // another app even if one also claims the URL.
            intent.setPackage(currentActivity.packageName)
            currentActivity.startActivity(intent)
            currentActivity.overridePendingTransition(R.anim.slide_in_left_to_right, R.anim.slide_out_right)
            return true
        } catch (e: Exception) {
            Toast.makeText(currentActivity, currentActivity.getString(R.string.errorParsingLink), Toast.LENGTH_SHORT).show()
            e.printStackTrace()
            return false
        }

    }

    fun share(context: Context, body: String?, subject: String?) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        shareIntent.putExtra(Intent.EXTRA_TEXT, body)
        // The chooser always asks the user to pick a target, titled with shareBy. This method has
        // no catch, so any exception from the start reaches the caller.
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.shareBy)))
    }

    fun startActivityForResult(currentActivity: Activity, destinationActivity: Class<*>?, requestCode: Int) {
        // The requestCode comes back to this activity's onActivityResult along with the result the
        // destination sets.
        currentActivity.startActivityForResult(Intent(currentActivity, destinationActivity), requestCode)
        currentActivity.overridePendingTransition(R.anim.slide_in_left_to_right, R.anim.slide_out_right)
    }

    fun startActivityForResult(currentActivity: Activity, destinationActivity: Class<*>?, requestCode: Int, bundle: Bundle) {
        val intent = Intent(currentActivity, destinationActivity)
        intent.putExtras(bundle)
        currentActivity.startActivityForResult(intent, requestCode)
        currentActivity.overridePendingTransition(R.anim.slide_in_left_to_right, R.anim.slide_out_right)
    }

    /**
     * The fragment overloads build the intent from the fragment's host activity and route the
     * result to the fragment. They apply no custom transition.
     */
    fun startActivityForResult(fragment: Fragment, destinationActivity: Class<*>?, requestCode: Int) {
        fragment.startActivityForResult(Intent(fragment.activity, destinationActivity), requestCode)
    }

    fun startActivityForResult(currentFragment: Fragment, destinationActivity: Class<*>?, requestCode: Int, bundle: Bundle) {
        val intent = Intent(currentFragment.activity, destinationActivity)
        intent.putExtras(bundle)
        currentFragment.startActivityForResult(intent, requestCode)
    }

    /**
     * Both optional values default to null, so a plain call sends an intent with no data or
     * action, addressed only by class.
     */
    fun startActivityAndFinishThis(currentActivity: Activity, destinationActivity: Class<*>?, intentData: Uri? = null, intentAction: String? = null) {
        val intent = Intent(currentActivity, destinationActivity)
        intent.data = intentData
        intent.action = intentAction
        currentActivity.startActivity(intent)
        currentActivity.overridePendingTransition(R.anim.slide_in_left_to_right, R.anim.slide_out_right)
        // finish is called after the start, so the new screen is already requested before this one
        // leaves the back stack.
        currentActivity.finish()
    }

    fun startActivityAndFinishThis(currentActivity: Activity, destinationActivity: Class<*>?, delay: Int) {
        // Handler() binds to the calling thread's Looper, so this must be called on a thread that
        // has one, usually the main thread. The delay is in milliseconds. What happens when it
        // fires is left entirely to DelayedStartRunnable.
        Handler().postDelayed(DelayedStartRunnable(currentActivity, destinationActivity), delay.toLong())
    }

    fun startActivity(currentActivity: Activity, destinationActivity: Class<*>?) {
        currentActivity.startActivity(Intent(currentActivity, destinationActivity))
        currentActivity.overridePendingTransition(R.anim.slide_in_left_to_right, R.anim.slide_out_right)
    }

    fun startActivity(currentActivity: Activity, destinationActivity: Class<*>?, bundle: Bundle) {
        val intent = Intent(currentActivity, destinationActivity)
        intent.putExtras(bundle)
        currentActivity.startActivity(intent)
        currentActivity.overridePendingTransition(R.anim.slide_in_left_to_right, R.anim.slide_out_right)
    }

    /**
     * Takes a plain Context and applies no transition, since overridePendingTransition exists only
     * on Activity.
     */
    fun startActivity(currentActivity: Context, destinationActivity: Class<*>?, bundle: Bundle) {
        val intent = Intent(currentActivity, destinationActivity)
        intent.putExtras(bundle)
        currentActivity.startActivity(intent)
    }

    fun startActivityAndFinishThis(currentActivity: Activity, destinationActivity: Class<*>?, bundle: Bundle) {
        val intent = Intent(currentActivity, destinationActivity)
        intent.putExtras(bundle)
        currentActivity.startActivity(intent)
        currentActivity.overridePendingTransition(R.anim.slide_in_left_to_right, R.anim.slide_out_right)
        currentActivity.finish()
    }

    fun startActivity(currentActivity: Activity, destinationActivity: Class<*>?, bundle: Bundle, flag: Int) {
        val intent = Intent(currentActivity, destinationActivity)
        intent.putExtras(bundle)
        // addFlags ORs the given bits into the intent's existing flags rather than replacing them.
        intent.addFlags(flag)
        currentActivity.startActivity(intent)
        currentActivity.overridePendingTransition(R.anim.slide_in_left_to_right, R.anim.slide_out_right)
    }

    /**
     * Context variant of the flagged start, without a transition. When the context is not an
     * activity, the caller's flag usually needs FLAG_ACTIVITY_NEW_TASK.
     */
    fun startActivity(context: Context, destinationActivity: Class<*>?, bundle: Bundle, flag: Int) {
        val intent = Intent(context, destinationActivity)
        intent.putExtras(bundle)
        intent.addFlags(flag)
        context.startActivity(intent)
    }

    fun startActivity(currentActivity: Activity, destinationActivity: Class<*>?, flag: Int) {
        val intent = Intent(currentActivity, destinationActivity)
        intent.addFlags(flag)
        currentActivity.startActivity(intent)
        currentActivity.overridePendingTransition(R.anim.slide_in_left_to_right, R.anim.slide_out_right)
    }

    /**
     * Every flag in the list is ORed in one by one, so an empty list adds none. Unlike the other
     * startActivity overloads, this one also finishes the current activity.
     */
    fun startActivityWithFlags(currentActivity: Activity, destinationActivity: Class<*>?, flags: ArrayList<Int>, bundle: Bundle) {
        val intent = Intent(currentActivity, destinationActivity)
        for (flag in flags) {
            intent.addFlags(flag)
        }
        intent.putExtras(bundle)
        currentActivity.startActivity(intent)
        currentActivity.overridePendingTransition(R.anim.slide_in_left_to_right, R.anim.slide_out_right)
        currentActivity.finish()
    }

    fun finishActivityWithAnimation(activity: Activity) {
        activity.finish()
        // The exit uses the slow right-slide pair, which differs from the pairs the
        // result-returning finish methods below use.
        activity.overridePendingTransition(R.anim.slide_in_right_slow, R.anim.slide_out_right_to_left)
    }

    fun finishActivityResultWithAnimation(activity: Activity, data: Intent?) {
        // setResult has to come before finish, because the result is collected when the activity
        // finishes. A null data intent returns RESULT_OK with no extras.
        activity.setResult(Activity.RESULT_OK, data)
        activity.finish()
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    fun finishActivityResultWithAnimation(activity: Activity, bundle: Bundle) {
        // The bundle is wrapped in an empty Intent, because setResult carries extras only inside
        // an Intent.
        val intent = Intent()
        intent.putExtras(bundle)
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * Lets the caller pick the result code, for example RESULT_CANCELED, instead of the fixed
     * RESULT_OK.
     */
    fun finishActivityResultWithAnimation(activity: Activity, bundle: Bundle, resultCode: Int) {
        val intent = Intent()
        intent.putExtras(bundle)
        activity.setResult(resultCode, intent)
        activity.finish()
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    fun finishActivityResultWithAnimation(activity: Activity) {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * Pairs with startActivityForResultFromBottom by using the vertical slide animations instead
     * of the horizontal ones.
     */
    fun finishActivityResultWithAnimationBottom(activity: Activity) {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
        activity.overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.slide_out_up_to_down)
    }

    fun startActivityForResultFromBottom(currentActivity: Activity, destinationActivity: Class<*>?, requestCode: Int) {
        currentActivity.startActivityForResult(Intent(currentActivity, destinationActivity), requestCode)
        currentActivity.overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.slide_out_up_to_down)
    }

    fun startActivityAndFinishThisByClearTop(currentActivity: Activity, destinationActivity: Class<*>?) {
        val intent = Intent(currentActivity, destinationActivity)
        // Assigning flags replaces any flags already on the intent. CLEAR_TOP removes activities
        // above an existing instance of the destination in the current task.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        currentActivity.startActivity(intent)
        currentActivity.overridePendingTransition(R.anim.slide_in_left_to_right, R.anim.slide_out_right)
        currentActivity.finish()
    }

    fun startActivityAndFinishThisByClearTop(currentActivity: Activity, destinationActivity: Class<*>?, bundle: Bundle) {
        val intent = Intent(currentActivity, destinationActivity)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtras(bundle)
        currentActivity.startActivity(intent)
        currentActivity.overridePendingTransition(R.anim.slide_in_left_to_right, R.anim.slide_out_right)
        currentActivity.finish()
    }

    fun startActivityAndFinishThisByClearTopAndNewTask(currentActivity: Activity, destinationActivity: Class<*>?) {
        val intent = Intent(currentActivity, destinationActivity)
        // Same as the method above but adds NEW_TASK, which together with CLEAR_TASK clears the
        // task before the destination starts.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        currentActivity.startActivity(intent)
        currentActivity.overridePendingTransition(R.anim.slide_in_left_to_right, R.anim.slide_out_right)
        currentActivity.finish()
    }

    fun startActivityAndFinishThisByClearTopAndNewTask(currentActivity: Activity, destinationActivity: Class<*>?, bundle: Bundle) {
        val intent = Intent(currentActivity, destinationActivity)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtras(bundle)
        currentActivity.startActivity(intent)
        currentActivity.overridePendingTransition(R.anim.slide_in_left_to_right, R.anim.slide_out_right)
        currentActivity.finish()
    }

    fun startActivityAndFinishThisByClearTopOnly(currentActivity: Activity, destinationActivity: Class<*>?) {
        val intent = Intent(currentActivity, destinationActivity)
        // Only CLEAR_TOP is set, so the other activities in the task stay below the destination.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        currentActivity.startActivity(intent)
        currentActivity.overridePendingTransition(R.anim.slide_in_left_to_right, R.anim.slide_out_right)
        currentActivity.finish()
    }

    fun startActivityAndFinishThisByClearTopOnly(currentActivity: Activity, destinationActivity: Class<*>?, bundle: Bundle) {
        val intent = Intent(currentActivity, destinationActivity)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtras(bundle)
        currentActivity.startActivity(intent)
        currentActivity.overridePendingTransition(R.anim.slide_in_left_to_right, R.anim.slide_out_right)
        currentActivity.finish()
    }

    fun startActivityFadeIn(currentActivity: Activity, destinationActivity: Class<*>?) {
        currentActivity.startActivity(Intent(currentActivity, destinationActivity))
        // The same fade pair is used for entering here and for leaving in
        // finishActivityWithAnimationFadeOut.
        currentActivity.overridePendingTransition(R.anim.fade_in_pop_ups, R.anim.fade_out_pop_ups)
    }

    fun finishActivityWithAnimationFadeOut(activity: Activity) {
        activity.finish()
        activity.overridePendingTransition(R.anim.fade_in_pop_ups, R.anim.fade_out_pop_ups)
    }

    fun updateApplication(context: Context) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dorveza"))
        // result stays false unless the store-targeted start ran without throwing; in that case
        // the second attempt below runs, in any store.
        var result = false
        // The store package is looked up by key in the public storePackages map. If a caller has
        // removed that key, the method goes straight to the unrestricted attempt.
        if (storePackages.containsKey("GooglePlayStore")) {
            intent.setPackage(storePackages["GooglePlayStore"])
            try {
                context.startActivity(intent)
                result = true
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        if (!result) {
            intent.setPackage(null)
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    @JvmField
    val storePackages: HashMap<String, String> = object : HashMap<String, String>() {
        init {
            put("Bazzar", "com.farsitel.bazaar")
            put("Myket", "ir.mservices.market")
            put("IranApps", "ir.tgbs.android.iranapp")
            put("GooglePlayStore", "com.android.vending")
        }
    }
}
