/*
 * Focuses an EditText and shows the soft keyboard from a Runnable that is meant to be posted. Only
 * classId 0 also performs a click on the field.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.widget.EditText

import com.zoho.livechat.android.utils.LiveChatUtil

internal class ChatFragmentFocusRunnable(private val editText: EditText, private val classId: Int) :
    Runnable {
    override fun run() {
        when (classId) {
            0 -> {
                editText.run {
                    requestFocus()
                    // The click fires the field's click listeners before the keyboard is
                    // requested.
                    performClick()
                    LiveChatUtil.showKeyboard(editText)
                }
            }
            else -> {
                editText.run {
                    requestFocus()
                    LiveChatUtil.showKeyboard(editText)
                }
            }
        }

    }
}
