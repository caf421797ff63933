/*
 * A two-button confirmation DialogFragment whose text is applied when the dialog is built. Callers
 * must set message before the dialog is created, because onCreateDialog copies it into the text
 * view once. The button labels come from the constructor. onCreateDialog uses dialog_confirm,
 * removes the title, makes the window background transparent and stops outside touches from
 * dismissing it. It hands the clicks to ConfirmPositiveClickListener and
 * ConfirmNegativeClickListener, each given this dialog.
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

import unnamed.ConfirmNegativeClickListener
import unnamed.ConfirmPositiveClickListener

// The defaults give the no-argument constructor that Android recreates the dialog with.
class ConfirmDialog(private val positiveText: String = "", private val negativeText: String = "") :
    DialogFragment() {

    companion object {
        const val DEFAULT_CODE = 0
    }

    /**
     * When Android recreates the fragment through the no-argument constructor, this field, message
     * and both labels are reset to their defaults.
     */
    var dialogCallback: DialogCallback? = null
    var message = ""
    /**
     * Assigned only in onCreateDialog, so touching either button earlier throws.
     */
    private lateinit var positiveButton: AppCompatButton
    private lateinit var negativeButton: AppCompatButton
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_confirm)
        // Only outside touches are blocked; the back key can still cancel, because the dialog
        // stays cancelable.
        dialog.setCanceledOnTouchOutside(false)

        positiveButton = dialog.findViewById(R.id.btn_positive)
        negativeButton = dialog.findViewById(R.id.btn_negative)
        val descriptionTextView = dialog.findViewById<AppCompatTextView>(R.id.txt_description)
        descriptionTextView.text = message
        positiveButton.text = positiveText
        negativeButton.text = negativeText

        positiveButton.setOnClickListener(ConfirmPositiveClickListener(this))

        negativeButton.setOnClickListener(ConfirmNegativeClickListener(this))
        return dialog
    }

}
