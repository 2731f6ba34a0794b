/*
 * A clickable span for a policy link that opens its URL on click. It draws the link underlined, in
 * the accent colour while the fragment has a context, and in black otherwise.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.zoho.livechat.android.utils.DateUtil
import com.zoho.livechat.android.utils.LiveChatUtil

class ChatFragmentDoSendMessageClickableSpan(
    private val policyUrl: String,
    private val fragment: ChatFragment,
) : ClickableSpan() {
    override fun onClick(textView: View) {
        LiveChatUtil.openUrl(policyUrl)
    }

    override fun updateDrawState(textPaint: TextPaint) {
        super.updateDrawState(textPaint)
        // With no context there is no accent colour to fetch, so black is the fallback.
        if (fragment.context != null) {
            textPaint.color = DateUtil.fetchAccentColor(fragment.context)
        } else {
            textPaint.color = Color.BLACK
        }
        textPaint.isUnderlineText = true
    }
}
