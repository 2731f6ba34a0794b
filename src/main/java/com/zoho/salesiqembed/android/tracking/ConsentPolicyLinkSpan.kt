package com.zoho.salesiqembed.android.tracking

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.fragment.app.Fragment
import com.zoho.livechat.android.utils.DateUtil
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * The "learn more" link of a consent text: opens the policy. [source] says which consent it is
 * (3: translation, in the chat window), and the link takes that screen's accent colour.
 */
class ConsentPolicyLinkSpan(private val policyUrl: String?, private val fragment: Fragment?, private val source: Int) : ClickableSpan() {

    override fun onClick(widget: View) {
        LiveChatUtil.openUrl(policyUrl)
    }

    override fun updateDrawState(paint: TextPaint) {
        super.updateDrawState(paint)
        // Set after super so the accent colour replaces the default link colour. The application
        // is used when there is no fragment or it has no context.
        paint.color = DateUtil.fetchAccentColor(fragment?.context ?: widgetContextFallback())
        paint.isUnderlineText = true
    }

    /**
     * The process-wide application, used when the fragment cannot give a context.
     */
    private fun widgetContextFallback() = com.zoho.livechat.android.provider.MobilistenInitProvider.application()
}
