/*
 * Rewrites links for the web view. A snappmart-scheme order or credit finish link becomes a
 * checkout or credit result page on the shop web host, and any other address is moved onto that
 * host. Status and id come from slash-separated path segments after the prefix. An address that
 * java.net.URL rejects is returned as given.
 */
package com.dorveza.util

import android.net.Uri

import java.net.URL

class DorveZaUrlMapper() {
    fun map(url: String?): String? {
        val uri: Uri = Uri.parse(url)
        if (uri.scheme == SNAPP_MART_SCHEME) {

            if (uri.encodedPath?.contains(SNAPP_MART_ORDER_PREFIX) == true) {
                try {
                    val statuses = uri.encodedPath!!
                        .removePrefix(SNAPP_MART_ORDER_PREFIX)
                        .split(SEPARATOR)

                    val success: Boolean = !statuses.firstOrNull().toBoolean()
                    // The id is the tenth segment after the prefix; for the test URL that is
                    // "yj16vr". With fewer segments this throws and is caught below, so the link
                    // falls to the host rewrite, where URL rejects the snappmart protocol and the
                    // link comes back unchanged.
                    val id = statuses[9]

                    return buildString {
                        append("https://m.shop.example/")
                        append("checkout/")
                        append(if (success) "success" else "failure")
                        append('/')
                        append(id)
                    }


                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            } else if (uri.encodedPath?.contains(SNAPP_MART_CREDIT_PREFIX) == true) {

                // Only the first segment after the prefix is read; this branch has no try of its
                // own.
                val status = !uri.encodedPath!!
                    .removePrefix(SNAPP_MART_CREDIT_PREFIX)
                    .split(SEPARATOR)
                    .firstOrNull().toBoolean()

                return buildString {
                    append("https://m.shop.example/")
                    append("credit/")
                    append(if (status) "success" else "failure")
                }
            }
        }

        // Move the address onto the web host, keeping its protocol, port and file
        return try {
            val base = URL("https://m.shop.example/")
            try {
                val location = URL(url)
                URL(location.protocol, base.host, location.port, location.file).toString()
            } catch (e: Throwable) {
                e.printStackTrace()
                url
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            url
        }
    }

    // region Companion
    companion object {
        val SNAPP_MART_SCHEME: String = "snappmart"
        val SNAPP_MART_ORDER_PREFIX: String = "/order/finish/"
        val SNAPP_MART_CREDIT_PREFIX: String = "/credit/finish/"
        val SEPARATOR: String = "/"
        val SNAPP_MART_TEST_URL: String =
            "snappmart://snappmart/order/finish/true/grrr2n/210375/0/100/210375/true/0/0/yj16vr/210375/0/0"
    }
    // endregion
}
