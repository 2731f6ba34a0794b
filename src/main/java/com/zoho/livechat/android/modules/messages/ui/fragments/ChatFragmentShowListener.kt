/*
 * When the dialog is shown, its positive button is tinted with the theme's colorAccent. After 80
 * ms a ChatFragmentFocusRunnable with classId 0 is posted, so the EditText is focused, clicked and
 * the keyboard shown.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.DialogInterface
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog

import com.velrolin.app.R
import com.zoho.livechat.android.utils.DateUtil

internal class ChatFragmentShowListener(private val dialog: AlertDialog,private val fragment: ChatFragment, private val layout: LinearLayout, private val text: EditText) :
    DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        // The button is read from the stored AlertDialog because DialogInterface has no getButton.
        val btnPositive = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        val colorAccent = DateUtil.getColorAttribute(fragment.context, R.attr.colorAccent)
        btnPositive.run { this.setTextColor(colorAccent) }
        layout.postDelayed(ChatFragmentFocusRunnable(text, 0), 80)
    }
}
