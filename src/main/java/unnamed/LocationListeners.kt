package unnamed

import android.app.Activity
import android.content.DialogInterface
import android.content.IntentSender
import com.dorveza.util.LocationHelper
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import timber.log.Timber

object LocationCallbacks {
    /** The location settings already suit the request: nothing to ask. */
    val onSuccess = OnSuccessListener<LocationSettingsResponse> { Timber.d("Location settings satisfied") }
}

/** Asks the user to turn location on when the settings failure can be resolved. */
class LocationFailureListener(private val activity: Activity) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        if (exception is ResolvableApiException) {
            try {
                exception.startResolutionForResult(activity, LocationHelper.REQUEST_CHECK_SETTINGS)
            } catch (sendException: IntentSender.SendIntentException) {
                Timber.e(sendException)
            }
        }
    }
}

/** The rationale's button: runs the caller's step, then asks for the permission. */
class RationaleButtonListener(
    private val runBeforeRequestPermission: () -> Unit,
    private val locationHelper: LocationHelper,
    private val activity: Activity
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        runBeforeRequestPermission()
        locationHelper.requestLocationPermission(activity)
    }
}
