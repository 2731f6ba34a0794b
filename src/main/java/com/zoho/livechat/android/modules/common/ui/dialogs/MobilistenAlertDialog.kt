package com.zoho.livechat.android.modules.common.ui.dialogs

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/**
 * The chat screens' alert dialog: a title, a message and up to two buttons, each button with its
 * listener and, if given, its text colour.
 */
object MobilistenAlertDialog {

    /** The builder that the chat screens' dialogs start from. */
    @JvmStatic
    fun getAlertDialogBuilder(ctx: Context?): AlertDialog.Builder = AlertDialog.Builder(ctx!!)

    /**
     * Shows the dialog and returns it; null without a context to show it in. [displayInline] asks
     * for a dialog drawn within the screen's layout: the chat screens here show every one over the
     * window.
     */
    @JvmStatic
    fun display(
        ctx: Context?,
        title: CharSequence? = null,
        message: CharSequence?,
        positiveButtonText: String?,
        positiveButtonClickListener: DialogInterface.OnClickListener?,
        positiveButtonTextColor: Int? = null,
        negativeButtonText: String? = null,
        negativeButtonClickListener: DialogInterface.OnClickListener? = null,
        negativeButtonTextColor: Int? = null,
        onCancelListener: DialogInterface.OnCancelListener? = null,
        onDismissListener: DialogInterface.OnDismissListener? = null,
        isCancelable: Boolean = true,
        displayInline: Boolean = false
    ): AlertDialog? {
        ctx ?: return null
        val builder = getAlertDialogBuilder(ctx)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(isCancelable)
            .setOnDismissListener(onDismissListener)
            .setOnCancelListener(onCancelListener)
        positiveButtonText?.let { builder.setPositiveButton(it, positiveButtonClickListener) }
        negativeButtonText?.let { builder.setNegativeButton(it, negativeButtonClickListener) }
        val dialog = builder.create()
        dialog.show()
        positiveButtonTextColor?.let { dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(it) }
        negativeButtonTextColor?.let { dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(it) }
        return dialog
    }
}
