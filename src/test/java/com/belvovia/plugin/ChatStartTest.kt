/*
 * Checks starting and fetching chats through the plugin's Dart calls. A few tests call the
 * module's repository and join use case directly. Each test asserts the plugin's reply and the
 * server's record together. Failures are compared as whole replies built from SalesIQError's code
 * and message.
 */
package com.belvovia.plugin

import chatserver.ChatServer
import com.velrolin.DartSide.Reply
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.conversations.data.repositories.ConversationsRepository
import com.zoho.livechat.android.modules.conversations.domain.entities.ConversationType
import com.zoho.livechat.android.modules.conversations.domain.usecases.JoinConversationUseCase
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatStartTest {
    private val host = ChatHost()

    @After
    fun stopServer() = host.stop()

    private fun startChat(id: String, question: String) = host.dart.call("startChat", mapOf("id" to id, "question" to question))

    /**
     * Builds the reply that the plugin sends for a failure: no value, the error's code as a
     * string, and its message, so assertEquals compares all three.
     */
    private fun error(error: SalesIQError) = Reply(null, error.code.toString(), error.message)

    @Test
    fun aStartedChatCarriesTheIdAndQuestionThatTheServerHolds() {
        // call waits for the reply, whose value is a map of the chat's fields.
        val reply = startChat("ack-1", "Where is my order?").value as Map<*, *>

        val conversation = host.server.conversations().single()
        assertEquals(conversation.id, reply["id"])
        assertEquals(listOf("Where is my order?", "WAITING"), listOf(conversation.question, reply["status"]))
        assertEquals("Where is my order?", reply["question"])
        // The id passed in the call reaches the server as the conversation's acknowledgement key.
        assertEquals("ack-1", conversation.acknowledgementKey)
    }

    @Test
    fun aRepeatedAcknowledgementIdIsRefusedWhileTheFirstIsPending() {
        // Both starts are sent before either reply is awaited, so the second arrives while the
        // first is pending.
        val first = host.dart.send("startChat", mapOf("id" to "ack-1", "question" to "First"))
        val second = host.dart.send("startChat", mapOf("id" to "ack-1", "question" to "Second"))

        assertEquals(error(SalesIQError.ConcurrentChatInitiation), second.await())
        assertEquals("First", (first.await().value as Map<*, *>)["question"])
        // Only the first start reaches the server.
        assertEquals(listOf("First"), host.server.conversations().map { it.question })
    }

    @Test
    fun getChatAnswersAStoredChatAndRefusesAnUnknownId() {
        startChat("ack-1", "Hello")

        assertEquals("Hello", (host.dart.call("getChat", mapOf("id" to "ack-1")).value as Map<*, *>)["question"])
        // An unknown id gets ConversationNotAvailable rather than an empty value.
        assertEquals(error(SalesIQError.ConversationNotAvailable), host.dart.call("getChat", mapOf("id" to "nope")))
    }

    @Test
    fun withEveryDepartmentOfflineTheQuestionIsLeftAsMissed() {
        host.server.setDepartmentOnline("1", false)
        // The departments are fetched again after the server change, before the start; the reply
        // is not used.
        host.dart.call("getDepartments")

        val reply = startChat("ack-1", "Anyone there?").value as Map<*, *>

        assertEquals("MISSED", reply["status"])
        assertEquals(ChatServer.MISSED, host.server.conversations().single().state)
        // The module's local record for "ack-1" holds status 3, alongside the server's MISSED.
        assertEquals(3, LiveChatUtil.getChatWithAnyId("ack-1").status)
    }

    @Test
    fun canStartChatRefusesWhenChatIsDisabledOrAnOpenChatForbidsAnother() {
        host.server.setChannelSetting("enabled", false)
        // Init runs again so the disabled setting reaches the module.
        host.init()
        assertEquals(error(SalesIQError.ChatDisabled), startChat("ack-1", "Hi"))

        host.server.setChannelSetting("enabled", true)
        host.server.setChannelSetting("allow_multiple_live_chat", false)
        host.init()
        startChat("ack-2", "First chat")
        // The first chat is still open, so with parallel chats turned off the second start is
        // refused.
        assertEquals(error(SalesIQError.ChatAlreadyExistsWithParallelConversationsDisabled), startChat("ack-3", "Second chat"))
    }

    @Test
    fun aStartThatNamesItsDepartmentReachesThatDepartment() = runBlocking {
        val repository = ConversationsRepository.getInstance(MobilistenInitProvider.application())

        // The department is named "Billing"; ChatHost adds it as "2" and offline, yet the chat is
        // expected there.
        repository.startConversation("ack-1", "Can I pay later?", null, ConversationType.Chat, true, false, "Billing", null, null, null)

        assertEquals("2", host.server.conversations().single().departmentId)
    }

    @Test
    fun aConversationIsJoinedOnceOnTheServer() = runBlocking {
        startChat("ack-1", "Hello")
        val conversation = host.server.conversations().single()
        val join = JoinConversationUseCase(ConversationsRepository.getInstance(MobilistenInitProvider.application()))

        // The first join succeeds, and a second join with the same ids fails.
        assertTrue(join("ack-1", conversation.id).isSuccess())
        assertFalse(join("ack-1", conversation.id).isSuccess())
        // The server counts a single join.
        assertEquals(1, conversation.joins)
    }
}
