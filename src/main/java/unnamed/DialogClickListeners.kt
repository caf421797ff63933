/*
 * Click listeners that pass a dialog button tap on to that dialog's dialogCallback. Because of the
 * ?. call, a tap while no callback is set does nothing.
 */
package unnamed

import android.view.View
import com.dorveza.dialog.ConfirmDialog
import com.dorveza.dialog.ErrorDialog

/** Hands a button tap on to the dialog's callback. */
class ConfirmPositiveClickListener(private val dialog: ConfirmDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dialogCallback?.positiveButtonClicked()
    }
}

/**
 * Same forwarding for the negative button, read from the dialog at click time.
 */
class ConfirmNegativeClickListener(private val dialog: ConfirmDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dialogCallback?.negativeButtonClicked()
    }
}

/**
 * The error dialog's single button, forwarded the same way.
 */
class ErrorPositiveClickListener(private val dialog: ErrorDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dialogCallback?.positiveButtonClicked()
    }
}
