/*
 * A one-button error DialogFragment built like the confirmation dialog but from the dialog_error
 * layout. message must be set before the dialog is created, because onCreateDialog copies it into
 * the text view only once. The button label comes from the constructor. Outside touches do not
 * dismiss the dialog. The button's clicks go to ErrorPositiveClickListener, which is given this
 * dialog.
 */
package com.dorveza.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment

import com.dorveza.R

import unnamed.ErrorPositiveClickListener

// The defaults give the no-argument constructor that Android recreates the dialog with.
class ErrorDialog(private val positiveText: String = "") :
    DialogFragment() {

    companion object {
        const val DEFAULT_CODE = 0
    }

    /**
     * Like message, reset to its default when Android recreates the fragment through the
     * no-argument constructor.
     */
    var dialogCallback: DialogCallback? = null
    var message = ""
    private lateinit var positiveButton: AppCompatButton
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_error)
        dialog.setCanceledOnTouchOutside(false)

        positiveButton = dialog.findViewById(R.id.btn_positive)
        val descriptionTextView = dialog.findViewById<AppCompatTextView>(R.id.txt_description)
        descriptionTextView.text = message
        positiveButton.text = positiveText

        positiveButton.setOnClickListener(ErrorPositiveClickListener(this))
        return dialog
    }

}
