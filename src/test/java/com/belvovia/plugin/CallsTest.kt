package com.belvovia.plugin

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import chatserver.ChatServer
import com.velrolin.app.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class CallsTest {
    private val host = ChatHost()
    private val server get() = host.server

    @After
    fun stopServer() = server.stop()

    private fun conversation(): ChatServer.Conversation = server.conversations().single()

    /** A chat started from its window and picked up by the operator Alice. */
    private fun connectedChat(): ChatWindow {
        host.dart.send("openNewChat", mapOf("id" to "ack-9", "department" to "Support"))
        idleUntil("the window opens") { shadowOf(host.appActivity).peekNextStartedActivity() != null }
        val window = ChatWindow(host.appActivity)
        window.send("I need help")
        window.waitUntil("question sent") { window.shown() == listOf("I need help (Sent)") }
        server.pickupChat(conversation().id, "Alice")
        window.waitUntil("connected") { window.view<TextView>(R.id.siq_connected_to_banner).visibility == View.VISIBLE }
        return window
    }

    private fun callFrom(window: ChatWindow) {
        shadowOf(window.controller.get()).clickMenuItem(R.id.siq_menu_call)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The visitor's call from a connected chat, with a call operator of its department online, at the server. */
    private fun callOfAConnectedChat() {
        server.setCallOperatorOnline("1", true)
        host.init()
        callFrom(connectedChat())
        idleUntil("the server has the call") { server.mediaSessions().isNotEmpty() }
    }

    private fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    @Test
    fun theWindowsCallAfterTheRecordingConsentReachesTheServerWhichQueuesIt() {
        server.setCallOperatorOnline("1", true)
        server.setCallRecording(true)
        host.init()
        val window = connectedChat()

        callFrom(window)
        assertEquals("This call is recorded", shadowOf(dialog()).title)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        idleUntil("the server has the call") { server.mediaSessions().isNotEmpty() }
        val call = server.mediaSessions().single()
        assertEquals(conversation().id, call.conversation.id)
        assertEquals("initiated", call.status)
        // The consent is kept: the next call asks nothing.
        callFrom(window)
        idleUntil("the second call") { server.mediaSessions().size == 2 }
        assertTrue(dialog().isShowing.not())
    }

    @Test
    fun decliningTheRecordingConsentStartsNoCall() {
        server.setCallOperatorOnline("1", true)
        server.setCallRecording(true)
        host.init()
        val window = connectedChat()

        callFrom(window)
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        Thread.sleep(500)
        assertEquals(emptyList<Any>(), server.mediaSessions())
    }

    /** The call row's text of the stored chat: how its call went. */
    private fun callText(): String? = LiveChatUtil.getChatWithAnyId("ack-9")?.getLastMessageContentForCall(host.appActivity)

    @Test
    fun theOperatorsAcceptConnectAndEndReachTheConversation() {
        callOfAConnectedChat()

        server.acceptCall(conversation().id, "Bob")
        idleUntil("accepted: ${callText()}") { LiveChatUtil.getChatWithAnyId("ack-9")?.media?.status == SalesIQChat.Media.Status.ACCEPTED }
        assertEquals("Bob", LiveChatUtil.getChatWithAnyId("ack-9")?.attenderName)
        server.connectCall(conversation().id)
        idleUntil("connected: ${callText()}") { callText() == "Ongoing call" && LiveChatUtil.getChatWithAnyId("ack-9")?.media?.connectedTime != null }
        Thread.sleep(1100)
        server.endCall(conversation().id)
        idleUntil("ended: ${callText()}") { callText()?.startsWith("Call ended · 00:01") == true }
    }

    @Test
    fun aRejectedCallIsMissedHereAndAtTheServer() {
        callOfAConnectedChat()

        server.rejectCall(conversation().id)

        idleUntil("missed: ${callText()}") { callText() == "Missed call" }
        idleUntil("missed at the server") { conversation().state == ChatServer.MISSED }
    }

    @Test
    fun anOperatorsInviteIsAnIncomingCall() {
        connectedChat()

        server.inviteCall(conversation().id, "Alice")

        idleUntil("invited: ${callText()}") { callText() == "Incoming call" }
    }

    @Test
    fun anEndedCallTakesTheStatusThatTheServerHolds() {
        callOfAConnectedChat()
        server.acceptCall(conversation().id, "Bob")
        idleUntil("accepted") { LiveChatUtil.getChatWithAnyId("ack-9")?.media?.status == SalesIQChat.Media.Status.ACCEPTED }

        // Ended before it connected: the push says ended, the server holds it as missed.
        server.endCall(conversation().id)

        idleUntil("missed: ${callText()}") { callText() == "Missed call" }
        assertEquals(1, server.mediaSessions().single().statusChecks)
    }
}
