/*
 * Handles the fine-location flow for an activity: it checks and requests the permission, shows a
 * rationale dialog, and checks device location settings before updates. The permission request and
 * the settings check each run only while their flag is false, and each sets its flag first.
 */
package com.dorveza.util

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.dorveza.R

import java.util.concurrent.atomic.AtomicBoolean

import unnamed.LocationCallbacks
import unnamed.LocationFailureListener
import unnamed.RationaleButtonListener

class LocationHelper {
    /**
     * Once set, further permission requests do nothing until something outside resets it; the var
     * is public.
     */
    var hasRequestedLocation: AtomicBoolean = AtomicBoolean(false)
    var hasRequestedLocationUpdate: AtomicBoolean = AtomicBoolean(false)

    /**
     * Checks ACCESS_FINE_LOCATION only, so coarse-only access counts as not granted.
     */
    fun hasPermission(activity: Activity): Boolean =
        ContextCompat
            .checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED

    @Suppress("MemberVisibilityCanBePrivate")
    fun requestLocationPermission(activity: Activity) {
        if (hasRequestedLocation.get().not()) {
            hasRequestedLocation.set(true)
            // The answer reaches the activity's onRequestPermissionsResult under
            // LOCATION_REQUEST_ID.
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                LOCATION_REQUEST_ID
            )
        }
    }

    /**
     * Android returns true after an earlier denial, unless the user chose not to be asked again.
     */
    fun shouldShowRationale(activity: Activity) =
        ActivityCompat.shouldShowRequestPermissionRationale(
            activity,
            Manifest.permission.ACCESS_FINE_LOCATION
        )

    /**
     * The callback runs first, so its work happens before the system dialog. If the request was
     * already made, the callback still runs but no dialog follows.
     */
    fun showLocationPrompt(activity: Activity, runBeforeRequestPermission: () -> Unit) {
        runBeforeRequestPermission()
        requestLocationPermission(activity)
    }

    fun showRationale(activity: Activity, runBeforeRequestPermission: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage(R.string.permission_location_rationale)
            .setNeutralButton(android.R.string.ok,
                RationaleButtonListener(
                    runBeforeRequestPermission,
                    this@LocationHelper,
                    activity
                )
            )
            .show()
    }

    fun startLocationUpdate(activity: Activity) {
        if (hasRequestedLocationUpdate.get().not()) {
            hasRequestedLocationUpdate.set(true)
            LocationRequest.create().apply {
                // These values are milliseconds: updates every 10 s, and never faster than every 5
                // s.
                interval = 10000
                fastestInterval = 5000
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            }.let { locationRequest ->
                LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest)
            }.let { builder ->
                LocationServices.getSettingsClient(activity)
                    .checkLocationSettings(builder.build()).also {
                        it.addOnSuccessListener(activity, LocationCallbacks.onSuccess)
                        it.addOnFailureListener(activity, LocationFailureListener(activity))
                    }
            }
        }
    }

    // region Companion
    companion object {
        /**
         * The activity matches this request code in its permission result.
         */
        const val LOCATION_REQUEST_ID = 2345
        const val REQUEST_CHECK_SETTINGS = 1234
    }
    // endregion
}
