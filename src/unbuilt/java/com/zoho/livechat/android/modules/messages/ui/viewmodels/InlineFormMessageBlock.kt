/*
 * Builds the opening messages of a pre-chat form conversation and hands them to the view model. It
 * creates an introduction text message, marked Sent with hide_input meta, whose sender name,
 * attender id and title come from the triggered chat, the department's current form or string
 * resources. It then copies that message into an inline form message timestamped one later and
 * passes both to syncMessagesAsync.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.google.gson.JsonObject
import com.velrolin.app.R
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.extensions.fromJsonSafe
import com.zoho.salesiqembed.ktx.containsReactions
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

class InlineFormMessageBlock(val chat: SalesIQChat, val viewModel: ChatViewModel, completion: Continuation<Any?>?) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return InlineFormMessageBlock(chat, viewModel, completion as Continuation<Any?>)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1 as CoroutineScope, p2 as Continuation<Any?>) as InlineFormMessageBlock).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        val inlineMessageCreationTime: Long = LDChatConfig.getServerTime()
        // Times are offset from server time: with server time 1000, the intro uses 1001 and the
        // inline form 1002.
        val inlineFormTime = inlineMessageCreationTime + 1L
        val type = Message.Type.Text
        val status = Message.Status.Sent
        // The meta comes from parsing a JSON object with hide_input set to true through the shared
        // Gson instance and fromJsonSafe.
        val meta = DataModule.gson.fromJsonSafe(JsonObject().apply {
            addProperty("hide_input", true)
        }, Message.Meta::class.java)

        val message = Message.newInstance(
            convID = chat.convID,
            visitorid = chat.visitorid,
            chid = chat.chid,
            type = type,
            status = status,
            msgTime = inlineFormTime,
            message = "",
            sentBy = null,
            time = inlineFormTime,
            modifiedTime = inlineFormTime,
            displayName = null,
            editTime = null,
            meta = meta,
            uuid = null
        )

        val currentForm = viewModel.getCurrentForm(chat.deptid)

        // Only triggered chats contribute attender name, id and bot flag; other chats start with
        // null, null and false.
        val (
            displayName: String?,
            attenderId: String?,
            botAttender: Boolean
        ) = if (chat.isTriggeredChat) {
            Triple(chat.attenderName, chat.attenderid, chat.isBotAttender)
        } else {
            Triple(null, null, false)
        }

        // A null id, or one made only of spaces and control characters, becomes "form_sender".
        val finalAttenderId = if (attenderId == null || attenderId.trim { it <= ' ' }.isEmpty()) {
            "form_sender"
        } else {
            attenderId // NOT NULL
        }

        // Name precedence: non-blank triggered attender name, then non-blank form display name,
        // then the introduction-name string resource.
        val finalDisplayName = when {
            displayName != null && displayName.trim { it <= ' ' }.isNotEmpty() -> displayName
            else -> currentForm?.displayName?.takeIf { it.trim { c -> c <= ' ' }.isNotEmpty() }
                ?: viewModel.application.getString(R.string.livechat_messages_prechatform_introduction_name)
        }

        // The greeting resource is chosen only when the form is absent or its title is empty; a
        // title of only spaces counts as present.
        val finalGreeting: Int? =
            R.string.livechat_messages_prechatform_introduction_greeting_message.takeIf {
                when (val formTitle = currentForm?.title) {
                    null -> true
                    else -> formTitle.isEmpty()
                }
            }

        // With a greeting chosen the title is its text, otherwise the form's own title, which is
        // non-empty on this path.
        val finalTitle: String? = finalGreeting?.let {
            viewModel.application.getString(it)
        } ?: currentForm?.title

        val dName = Message.DisplayName(displayName = finalDisplayName, containsEmoji = finalDisplayName.containsReactions())

        val introMessage: Message =
            message.copy(
                status = Message.Status.Sent,
                titleRes = finalGreeting,
                title = finalTitle,
                attenderid = finalAttenderId,
                botAttender = botAttender,
                displayName = dName
            )
        val messages = mutableListOf<Message>()

        messages.add(introMessage)


        // inline form creation time should be later than intro message
        val inlineFormMessageCreationTime: Long = inlineFormTime + 1
        // The inline form's id is its creation time as text, e.g. "1002" for server time 1000.
        val inlineFormMid: String = inlineFormMessageCreationTime.toString()
        // Copying the intro keeps its chat ids, meta, sender fields and Sent status; only type,
        // id, title and the three times change.
        val inLineMessage: Message = introMessage.copy(
            type = Message.Type.InlineForm,
            id = inlineFormMid,
            title = viewModel.application.getString(R.string.livechat_messages_prechatform_inline_message),
            titleRes = R.string.livechat_messages_prechatform_inline_message,
            time = inlineFormMessageCreationTime,
            modifiedTime = inlineFormMessageCreationTime,
            sentTime = inlineFormMessageCreationTime
        )
        messages.add(inLineMessage)
        // Both messages go in one call, intro first, matching their ascending times.
        viewModel.syncMessagesAsync(messages, 1)
        return Unit
    }
}
