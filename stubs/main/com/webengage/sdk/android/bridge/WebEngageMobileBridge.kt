// Stand-in for the WebEngage SDK's JavaScript bridge (see WebEngage.kt): the page finds the object
// under its name, and it exposes nothing.
package com.webengage.sdk.android.bridge

import android.content.Context

class WebEngageMobileBridge(context: Context)
