/*
 * Reads the request log strings and shows them in a dialog on the main thread, but only when the
 * fragment's chat exists and has status 2.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.utils.DateUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RequestLogCoroutine(private val fragment: ChatFragment) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            if (fragment.salesIQChat != null && fragment.salesIQChat!!.status == 2) {
                val logs = DateUtil.requestlogstring()
                // The dialog builds views, so it runs on the main dispatcher; any failure there is
                // caught and logged below as well.
                withContext(Dispatchers.Main.immediate, RequestLogDialogCoroutine(fragment, logs))
            }
        } catch (e: Throwable) {
            LiveChatUtil.log(e)
        }
    }
}
