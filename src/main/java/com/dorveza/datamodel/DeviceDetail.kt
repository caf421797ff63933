/*
 * Collects package and platform details at construction and serializes them, with fixed client
 * identifiers, into a Gson JsonObject. The init block reads the version code, version name and
 * package name from PackageManager and records the SDK level. appVersion, deviceType and fcmToken
 * start empty and stay so unless callers assign them before getDeviceDetail.
 */
package com.dorveza.datamodel

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings

import com.google.gson.JsonObject
import com.dorveza.di.AppController

import javax.inject.Inject

class DeviceDetail @Inject constructor(
    var context: Context
) {
    val local: String = "fa"
    val client: String = "PSA_ANDROID"
    val optionalClient: String = "PSA_ANDROID"
    var appVersion: String = ""
    var versionCode: String = ""
    var optionalVersion: String = ""
    /**
     * This is read once from the application-wide resolver, not the injected context; if it is
     * null, Gson writes UDID as JSON null.
     */
    var udid: String? =
        Settings.Secure.getString(AppController.instance.contentResolver, Settings.Secure.ANDROID_ID)
    var deviceType: String = ""
    var packagename: String = ""
    var sdkLevel: String = ""
    var fcmToken: String = ""

    init {
        val manager: PackageManager = context.packageManager
        try {
            val info: PackageInfo = manager.getPackageInfo(context.packageName, 0)
            // The empty-string prefix turns the Int into text, so 42 becomes "42"; if lookup
            // fails, all three fields keep their empty defaults.
            versionCode = "" + info.versionCode
            optionalVersion = info.versionName + ""
            packagename = info.packageName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        sdkLevel = "" + Build.VERSION.SDK_INT
    }

    fun getDeviceDetail(): JsonObject {
        var jsonObject = JsonObject()
        jsonObject.addProperty("local", local)
        jsonObject.addProperty("client", client)
        jsonObject.addProperty("optionalClient", optionalClient)
        jsonObject.addProperty("appVersion", appVersion)
        jsonObject.addProperty("versionCode", versionCode)
        jsonObject.addProperty("optionalVersion", optionalVersion)
        jsonObject.addProperty("UDID", udid)
        jsonObject.addProperty("deviceType", deviceType)
        jsonObject.addProperty("packageName", packagename)
        jsonObject.addProperty("sdkLevel", sdkLevel)
        jsonObject.addProperty("fcmToken", fcmToken)
        return jsonObject
    }
}
