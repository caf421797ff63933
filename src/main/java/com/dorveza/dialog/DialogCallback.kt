/*
 * The contract for reacting to a dialog's positive or negative button press.
 */
package com.dorveza.dialog

interface DialogCallback {
    fun positiveButtonClicked()
    fun negativeButtonClicked()
}
