/*
 * Reads an entire file into one String, decoded as UTF-8 by readText.
 */
package com.dorveza.util

import java.io.File

object Utils {
    fun getStringFromFile(file: File): String = file.readText()
}
