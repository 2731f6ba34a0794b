/*
 * A clickable text span that opens a policy URL when tapped and draws its text underlined in an
 * accent color.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.zoho.livechat.android.utils.DateUtil
import com.zoho.livechat.android.utils.LiveChatUtil

class PolicyClickableSpan(private val policyUrl: String,private val fragment:ChatFragment) : ClickableSpan() {

    override fun onClick(widget: View) {
        LiveChatUtil.openUrl(policyUrl)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // A detached fragment has no context, so the link is drawn in black instead of the accent
        // color.
        fragment.context?.let {
            ds.color = DateUtil.fetchAccentColor(it)
        }?:run {
            ds.color = Color.BLACK
        }
        ds.isUnderlineText = true
    }
}
