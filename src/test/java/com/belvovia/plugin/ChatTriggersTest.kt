/*
 * Checks chats that are opened or started through the brand's bot triggers. A test registers a
 * trigger rule on the server for a trigger kind and a bot, then calls the plugin as the Dart side
 * does. It follows the trigger from the server's acknowledged initiation to the bot's reply, which
 * settles the pending call. A window opened this way keeps its input disabled until the bot
 * answers or the wait runs out. Without any rule both trigger calls are refused, and a missed
 * start brings the rules into the module.
 */
package com.belvovia.plugin

import android.os.Looper
import android.widget.EditText
import com.velrolin.DartSide
import com.velrolin.DartSide.Reply
import com.velrolin.app.R
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.salesiqembed.android.tracking.UTSUtil
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatTriggersTest {
    private val host = ChatHost()

    @After
    fun stopServer() = host.stop()

    /**
     * This is the same expected failure reply as in ChatStartTest: no value, the code as a string,
     * and the message.
     */
    private fun error(error: SalesIQError) = Reply(null, error.code.toString(), error.message)

    /**
     * Opens a new chat's window through the chat widget's bot trigger, as the Dart side does, and
     * waits until the server holds the trigger that the window initiated, acknowledged.
     */
    private fun openWithTrigger(id: String): Pair<DartSide.Pending, ChatWindow> {
        // The widget-interaction rule points at bot "b1"; without a rule the trigger call is
        // refused, as withoutTheBrandsBotNoTriggerStarts shows.
        host.server.addTriggerRule("r1", "widget_interaction", "b1")
        val reply = host.dart.send("openChatWithTrigger", mapOf("id" to id))
        idleUntil("the window opens") { shadowOf(host.appActivity).peekNextStartedActivity() != null }
        val window = ChatWindow(host.appActivity)
        // The window's initiation must reach the server and be acknowledged before tests act on
        // the trigger.
        idleUntil("the trigger acknowledged") { host.server.triggerInitiations().any { it.processId == id && it.acknowledgement != null } }
        return reply to window
    }

    /**
     * Reads the enabled flag of the input field in the window's activity.
     */
    private val ChatWindow.inputEnabled get() = controller.get().requireViewById<EditText>(R.id.siq_msg_edit_text).isEnabled

    @Test
    fun aWindowOpenedWithABotTriggerShowsTheBotsChat() {
        val (reply, window) = openWithTrigger("ack-1")
        // The input stays disabled while the trigger waits for the bot.
        assertFalse(window.inputEnabled)

        host.server.botReply("ack-1", "Hi, I am Zia. How can I help?", "Zia")

        window.waitUntil("the bot's message shown") { window.shown() == listOf("Hi, I am Zia. How can I help?") }
        // The reply to openChatWithTrigger settles only after the bot's message; its map reports
        // TRIGGERED and the bot as attender.
        val chat = reply.await().value as Map<*, *>
        assertEquals(listOf("TRIGGERED", "Zia", true), listOf(chat["status"], chat["attenderName"], chat["isBotAttender"]))
        assertTrue(window.inputEnabled)
    }

    @Test
    fun withNoReplyInTheWaitingTimeTheStartGetsBotsTriggerFailed() {
        val (reply, window) = openWithTrigger("ack-1")

        // Ten seconds of main-looper time pass with no reply from the bot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))

        // The pending call then settles with BotsTriggerFailed, and the input is enabled again.
        assertEquals(error(SalesIQError.BotsTriggerFailed), reply.await())
        assertTrue(window.inputEnabled)
    }

    @Test
    fun aChatStartedWithTriggerDataComesFromTheInitiatedTrigger() {
        host.server.addTriggerRule("r1", "widget_interaction", "b1")

        // The brand has two chat departments and the call names none: the chat starts in the online one.
        val reply = host.dart.call("startChatWithTrigger", mapOf("id" to "ack-2", "question" to "Where is my order?"))

        // The call waited for its reply, so the server already holds the conversation.
        val conversation = host.server.conversations().single()
        assertEquals(listOf(conversation.id, "WAITING", "Support"), (reply.value as Map<*, *>).let { listOf(it["id"], it["status"], it["departmentName"]) })
        val trigger = host.server.triggerOf(conversation.id)!!
        // The server ties the conversation's trigger to rule r1, with the acknowledgement id as
        // its process id.
        assertEquals(listOf("r1", "ack-2"), listOf(trigger.rule.id, trigger.processId))
    }

    @Test
    fun aCustomActionsTriggerOnABrandWithTwoDepartmentsStartsInTheNamedOne() {
        // A custom-actions rule is matched by the action name passed as "actionName" in the call.
        host.server.addTriggerRule("r2", "custom_actions", "b2", actionName = "track_order")
        // "Billing" is ChatHost's offline department "2"; the chat still reports it as its
        // department.
        val reply = host.dart.send("openChatWithTrigger", mapOf("actionName" to "track_order", "id" to "ack-1", "department" to "Billing"))
        idleUntil("the window opens") { shadowOf(host.appActivity).peekNextStartedActivity() != null }
        val window = ChatWindow(host.appActivity)
        // This is the same acknowledgement wait as in openWithTrigger, written out for the
        // custom-actions call.
        idleUntil("the trigger acknowledged") { host.server.triggerInitiations().any { it.processId == "ack-1" && it.acknowledgement != null } }

        host.server.botReply("ack-1", "Where should I look?", "Zia")

        window.waitUntil("the bot's message shown") { window.shown() == listOf("Where should I look?") }
        val chat = reply.await().value as Map<*, *>
        assertEquals(listOf("TRIGGERED", "Zia", "Billing"), listOf(chat["status"], chat["attenderName"], chat["departmentName"]))
    }

    @Test
    fun withoutTheBrandsBotNoTriggerStarts() {
        // No rule was added, so the open is refused and no activity starts.
        assertEquals(error(SalesIQError.NoTriggerAvailable), host.dart.call("openChatWithTrigger", mapOf("id" to "ack-1")))
        assertNull(shadowOf(host.appActivity).peekNextStartedActivity())

        val reply = host.dart.call("startChatWithTrigger", mapOf("id" to "ack-2", "question" to "Hello", "department" to "Support"))

        // Only the error code is compared for the start call.
        assertEquals(SalesIQError.NoTriggerAvailable.code.toString(), reply.errorCode)
        // The refused start leaves the server without a conversation.
        assertTrue(host.server.conversations().isEmpty())
    }

    @Test
    fun aChatMissedAsItStartsSyncsTheTriggerRules() {
        host.server.addTriggerRule("r1", "widget_interaction", "b1")
        // The app still holds Support's operator as online.
        host.server.setDepartmentOnline("1", false)

        // The start names Support, which the server now has offline, so the chat comes back
        // missed.
        val reply = host.dart.call("startChat", mapOf("id" to "ack-1", "question" to "Anyone there?", "department" to "Support"))

        assertEquals("MISSED", (reply.value as Map<*, *>)["status"])
        // After the missed start, the module's bot for widget interaction is "b1", the rule's bot.
        idleUntil("the rules synced") { UTSUtil.getBot("widget_interaction", null)?.id == "b1" }
    }
}
