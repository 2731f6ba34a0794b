/*
 * Zero-argument providers that choose their result by classId: 0 gives DataModule.gson, 1 a new
 * empty ArrayList, 2 and 3 the file-sharing and voice-message flags, 4 a new
 * MessageScrollDataHelper, and any other id the anonymous ID. The companion keeps one instance per
 * id, yet ids 1 and 4 still build a fresh object on each call, and the flags are read again on
 * each call.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlin.jvm.internal.Lambda

/**
 * arity is only passed on to Lambda, and every companion instance passes 0.
 */
internal class ChatFragmentValueProvider(
    arity: Int,
    private val classId: Int
) : Lambda<Any?>(arity), Function0<Any?> {
    override fun invoke(): Any? {
        // Ids outside 0 to 4, including negatives, fall through to the else branch.
        return when (this.classId) {
            0 -> DataModule.gson
            1 -> ArrayList<Any?>()
            2 -> LiveChatUtil.isFileSharingEnabled()
            3 -> LiveChatUtil.isVoiceMessageEnabled()
            4 -> ChatFragment.MessageScrollDataHelper()
            else -> LiveChatUtil.getAnnonID()
        }
    }

    companion object {
        @JvmField
        val gsonProvider: ChatFragmentValueProvider = ChatFragmentValueProvider(0, 0)

        @JvmField
        val arrayListProvider: ChatFragmentValueProvider = ChatFragmentValueProvider(0, 1)

        @JvmField
        val isFileSharingEnabledProvider: ChatFragmentValueProvider = ChatFragmentValueProvider(0, 2)

        @JvmField
        val isVoiceMessageEnabledProvider: ChatFragmentValueProvider = ChatFragmentValueProvider(0, 3)

        @JvmField
        val messageScrollDataHelperProvider: ChatFragmentValueProvider = ChatFragmentValueProvider(0, 4)

        @JvmField
        val anonIdProvider: ChatFragmentValueProvider = ChatFragmentValueProvider(0, 5)
    }
}
