/*
 * Sends each event to Metrix and Yandex Metrica, and also to WebEngage for login and logout. Keys
 * maps event names, in any letter case, to known types and their Metrix slugs. Payloads are JSON
 * text: Metrix gets them flattened into string parameters, Yandex gets the raw text, and WebEngage
 * login reads a user hash from them. Calls without a payload reach only Metrix and Yandex.
 */
package com.dorveza.managers

import com.google.gson.Gson
import com.dorveza.datamodel.User
import com.webengage.sdk.android.WebEngage
import com.yandex.metrica.YandexMetrica
import ir.metrix.Metrix
import java.util.HashMap
import java.util.Locale
import org.json.JSONObject
import timber.log.Timber

class AnalyticsManager {

    fun sendEvent(key: String, payload: String) {
        sendMetrixEvent(key, payload)

        YandexMetrica.reportEvent(key, payload)

        when(Keys.from(key)){
            Keys.LOGIN -> {
                try {
                    // If the payload fails to parse as a User, the error is logged and the
                    // WebEngage login is skipped, but Metrix and Yandex have already been sent the
                    // event.
                    Gson().fromJson(payload, User::class.java)?.let {
                        WebEngage.get().user().login(it.hash)
                    }
                }catch (e: Throwable){
                    e.printStackTrace()
                }
            }
            Keys.LOGOUT -> {
                WebEngage.get().user().logout()
            }
            else -> {

            }
        }
    }

    fun sendMetrixEvent(key: String, payload: String) {
        val metricKey = Keys.from(key)
        // Names that match no Keys type send nothing to Metrix.
        if (metricKey != Keys.UNKNOWN) {
            val slug = metricKey.metrixSlug
            Timber.i(payload)
            val params = HashMap<String, String>()
            // Each top-level JSON value becomes its string form, so {"id":5,"tags":[1]} gives id=5
            // and tags=[1]. An empty or invalid payload is logged, and the event is still sent
            // with whatever parameters were collected before the failure.
            try {
                val jsonObj = JSONObject(payload)
                val keys = jsonObj.keys()
                while (keys.hasNext()) {
                    val nextKey = keys.next()
                    params[nextKey] = jsonObj[nextKey].toString()
                }

            } catch (t: Throwable) {
                Timber.e(t)
            }
            Metrix.newEvent(slug, params)
        }
    }

    fun sendWebengageEvent(key: Keys) {
        WebEngage.get().analytics().track(key.type)
    }

    fun sendEvent(key: Keys) {
        sendEvent(key.type)
    }

    fun sendEvent(key: String) {
        sendMetrixEvent(key, "")
        YandexMetrica.reportEvent(key)
    }

    enum class Keys(val type: String, val metrixSlug: String) {
        LOGIN("Login", "uxmmy"),
        LOGOUT("Logout", "otcrx"),
        REGISTER("Register", "yoygt"),
        VOUCHER("Voucher", "sdclm"),
        CHECKOUT("Checkout", "wknai"),
        FIRST_ORDER("First-Order", "tbjfi"),
        FIRST_ORDER2("First-Order2", "xihff"),
        ORDER_SUCCESS("order-success", "lcakc"),
        ORDER_SUCCESS2("order-success2", "vcfxj"),
        ORDER_FAILED("order-failed", "fpjez"),
        EXIT("APP_EXT", ""),
        UNKNOWN("UNKNOWN", "");

        companion object {
            /**
             * Compares in lowercase, so "LOGIN" and "login" both give LOGIN, while an unmatched
             * name gives UNKNOWN.
             */
            fun from(type: String): Keys {
                values().forEach {
                    if (it.type.lowercase(Locale.ROOT) == type.lowercase(Locale.ROOT)) {
                        return it
                    }
                }

                return UNKNOWN
            }
        }
    }

}
