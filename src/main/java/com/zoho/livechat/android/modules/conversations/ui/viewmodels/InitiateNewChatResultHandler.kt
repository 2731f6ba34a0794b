package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import kotlin.jvm.internal.Lambda

// Shared two-argument callback: classId 0 completes a started chat and refreshes it,
// any other classId forwards a data transfer progress update to the repository.
internal class InitiateNewChatResultHandler(
    private val classId: Int,
    private val onComplete: Any,
    private val owner: Any,
) : Lambda<Any>(2), Function2<Any?, Any?, Any> {
    /**
     * The return type is Any because this class implements Function2<Any?, Any?, Any>, so callers
     * always receive Unit.
     */
    override fun invoke(isSuccessOrMessageId: Any?, chatOrProgress: Any?):  Any{
        // classId picks how the untyped arguments are cast, and a wrong cast throws
        // ClassCastException; otherwise onComplete is the repository, owner a string id, the first
        // argument the message id and the second the progress or null.
        when(classId){
            // isSuccessOrMessageId is cast to Boolean only as a type check; its value is not used.
            0 -> {
                (isSuccessOrMessageId as Boolean)
                (chatOrProgress as SalesIQChat?).let{ chat ->
                    (onComplete as ((SalesIQChat)?) -> Unit).invoke(chat)
                    // Refresh is broadcast only for a non-null chat, after onComplete has already
                    // seen the result.
                    chat?.let {
                        (owner as PreChatFormViewModel).sendRefreshBroadCast(chat.chid, chat.convID, true)
                    }
                }
            }
            else -> (onComplete as MessagesRepository).updateDataTransferProgress(
                owner as String,
                isSuccessOrMessageId as String,
                chatOrProgress as Int?,
            )
        }
        // Unit is returned on both branches.
        return Unit
    }
}
