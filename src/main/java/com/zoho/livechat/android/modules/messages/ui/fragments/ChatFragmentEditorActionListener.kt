/*
 * Hides the soft keyboard from the message field when the Done action fires or Enter is pressed,
 * and always returns false, so the event is not consumed.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

class ChatFragmentEditorActionListener(private val fragment: ChatFragment) :
    TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // For Enter only the down event counts, so one key press hides the keyboard once rather
        // than on both down and up.
        if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {
            val imm = fragment.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(fragment.chatViewHolder.msgEditText.windowToken, 0)
        }
        return false
    }
}
