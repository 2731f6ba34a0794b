/*
 * Checks the chat window's basic flows against the server that ChatHost holds. Opening shows the
 * messages oldest first, a sent message shows as sent and reaches the server, blank input sends
 * nothing, and an operator's reply shows in the open window. openStartedChat starts a chat from
 * the Dart side and has the operator reply once, so those tests begin with two messages on both
 * sides. Other tests go through the Dart side's openChat and openNewChat and check the answer and
 * the screen the app starts.
 */
package com.belvovia.plugin

import com.velrolin.DartSide.Reply
import android.view.View
import android.widget.EditText
import com.velrolin.app.R
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.ui.activities.ChatActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu

@RunWith(RobolectricTestRunner::class)
class ChatWindowTest {
    /**
     * One host per test instance, stopped after each test.
     */
    private val host = ChatHost()

    @After
    fun stopServer() = host.stop()

    private fun openStartedChat(): ChatWindow {
        host.dart.call("startChat", mapOf("id" to "ack-1", "question" to "Where is my order?"))
        host.server.operatorReply(host.server.conversations().single().id, "Hello, how can I help?")
        return host.openChat("ack-1")
    }

    /**
     * Read anew on each access. single() fails unless exactly one conversation exists.
     */
    private val serverTexts get() = host.server.conversations().single().messages.map { it.text }

    @Test
    fun openingShowsTheServersMessagesInOrder() {
        val window = openStartedChat()

        // Waits for both messages, since the window may show them after it opens.
        window.waitUntil("messages shown") { window.shown().size == 2 }
        assertEquals(listOf("Where is my order? (Sent)", "Hello, how can I help?"), window.shown())
    }

    @Test
    fun aSentMessageReachesTheServerAndShowsAsSent() {
        val window = openStartedChat()
        window.waitUntil("messages shown") { window.shown().size == 2 }

        window.send("My order number is 42")

        window.waitUntil("shown as sent") { window.shown().last() == "My order number is 42 (Sent)" }
        assertEquals("My order number is 42", serverTexts.last())
    }

    @Test
    fun aBlankMessageIsNotSent() {
        val window = openStartedChat()
        window.waitUntil("messages shown") { window.shown().size == 2 }

        // The first blank is made of spaces and the second is empty. The 300 ms pause gives any
        // send time to reach the server before the counts are checked.
        window.send("   ")
        Thread.sleep(300)
        window.send("")

        assertEquals(2, serverTexts.size)
        assertEquals(2, window.shown().size)
    }

    @Test
    fun anOperatorsReplyShowsInTheOpenWindow() {
        val window = openStartedChat()
        window.waitUntil("messages shown") { window.shown().size == 2 }

        host.server.operatorReply(host.server.conversations().single().id, "Your order ships today")

        window.waitUntil("reply shown") { window.shown().last() == "Your order ships today" }
    }

    @Test
    fun openingAnUnknownChatIsRefusedAndANewChatOpensTheWindow() {
        val error = SalesIQError.ConversationNotAvailable
        // An unknown id is answered with no value, plus the ConversationNotAvailable error's code
        // as text and its message.
        assertEquals(Reply(null, error.code.toString(), error.message), host.dart.call("openChat", mapOf("id" to "unknown")))

        host.dart.send("openNewChat", mapOf("id" to "ack-2"))
        // openNewChat is sent without waiting for its answer; the test waits for the started
        // screen instead.
        idleUntil("the window opens") { shadowOf(host.appActivity).peekNextStartedActivity() != null }
        val started = shadowOf(host.appActivity).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, started.component?.className)
        // The chat window carries the id given to openNewChat as its acknowledgement key.
        assertEquals("ack-2", started.getStringExtra("acknowledgement_key"))
    }

    @Test
    fun messagesSentBackToBackReachTheServerInTheOrderSent() {
        val window = openStartedChat()
        window.waitUntil("messages shown") { window.shown().size == 2 }
        val texts = (1..12).map { "Message $it" }

        val input = window.view<EditText>(R.id.siq_msg_edit_text)
        // The clicks are made with no idling between them, so all twelve sends are queued before
        // any of them runs.
        texts.forEach {
            input.setText(it)
            window.view<View>(R.id.siq_send_layout).performClick()
        }

        // 14 is the question and the greeting plus the twelve messages; the server must keep them
        // in the order they were clicked.
        idleUntil("all sent") { serverTexts.size == 14 }
        assertEquals(texts, serverTexts.drop(2))
    }

    @Test
    fun aChatStartedInANewChatsWindowAnswersOpenNewChatAndOffersItsOptions() {
        // The answer is awaited only after the visitor's first message, since that is when the
        // test expects the chat to exist on the server.
        val reply = host.dart.send("openNewChat", mapOf("id" to "ack-9", "department" to "Support"))
        idleUntil("the window opens") { shadowOf(host.appActivity).peekNextStartedActivity() != null }
        val window = ChatWindow(host.appActivity)

        window.send("I need help")

        val chat = reply.await().value as Map<*, *>
        assertEquals(listOf(host.server.conversations().single().id, "WAITING"), listOf(chat["id"], chat["status"]))
        // A fresh menu is built on each poll, so items from earlier polls never add up.
        fun options() = RoboMenu(window.controller.get()).also { window.controller.get().onCreateOptionsMenu(it) }.let { menu ->
            (0 until menu.size()).map { menu.getItem(it).itemId }
        }
        window.waitUntil("the options offered") { options() == listOf(R.id.siq_menu_end_chat, R.id.siq_menu_email_transcript) }
    }
}
