// Stand-in for the WebEngage SDK's lifecycle callbacks (see WebEngage.kt): registering them
// configures the SDK; the activity events themselves start no session here.
package com.webengage.sdk.android

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

class WebEngageActivityLifeCycleCallbacks(context: Context, config: WebEngageConfig) :
    Application.ActivityLifecycleCallbacks {
    init {
        WebEngage.get().config = config
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
