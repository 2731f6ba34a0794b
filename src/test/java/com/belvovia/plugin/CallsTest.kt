/*
 * Exercises the chat module's calls under Robolectric against the ChatServer that ChatHost runs.
 * Calls come from a connected chat window's menu, behind a recording consent, and from the home
 * screen, behind an offline consent when no call operator is online. Tests set the server's call
 * settings, init the host, drive the screens, then wait on the server's media sessions and
 * conversations or on the home screen's call rows.
 */
package com.belvovia.plugin

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import chatserver.ChatServer
import com.velrolin.app.R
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
    /**
     * A getter, so every use reads the host's server anew instead of a value captured at
     * construction.
     */
    private val server get() = host.server

    @After
    fun stopServer() = host.stop()

    /**
     * single() fails the test unless the server holds exactly one conversation; each test here
     * starts one at most.
     */
    private fun conversation(): ChatServer.Conversation = server.conversations().single()

    /** A chat started from its window and picked up by the operator Alice. */
    private fun connectedChat(): ChatWindow {
        host.dart.send("openNewChat", mapOf("id" to "ack-9", "department" to "Support"))
        // An activity started from the app's activity shows that openNewChat, sent with
        // acknowledgement id "ack-9" and department "Support", got through.
        idleUntil("the window opens") { shadowOf(host.appActivity).peekNextStartedActivity() != null }
        val window = ChatWindow(host.appActivity)
        window.send("I need help")
        // shown() gives each message with its status in brackets; the operator picks the chat up
        // only once the question shows Sent.
        window.waitUntil("question sent") { window.shown() == listOf("I need help (Sent)") }
        server.pickupChat(conversation().id, "Alice")
        window.waitUntil("connected") { window.view<TextView>(R.id.siq_connected_to_banner).visibility == View.VISIBLE }
        return window
    }

    private fun callFrom(window: ChatWindow) {
        shadowOf(window.controller.get()).clickMenuItem(R.id.siq_menu_call)
        // Runs the main looper's pending work, so whatever the menu click opens exists before the
        // caller looks at dialog().
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A call from a connected chat of a brand that records its calls: the consent is asked. */
    private fun callAskingTheRecordingConsent(): ChatWindow {
        server.setCallOperatorOnline("1", true)
        server.setCallRecording(true)
        host.init()
        val window = connectedChat()
        callFrom(window)
        assertEquals("This call is recorded", shadowOf(dialog()).title)
        return window
    }

    private fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    @Test
    fun theWindowsCallAfterTheRecordingConsentReachesTheServerWhichQueuesIt() {
        val window = callAskingTheRecordingConsent()
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Accepting the consent sends the call: the server queues one media session, "initiated",
        // for this chat's conversation.
        idleUntil("the server has the call") { server.mediaSessions().isNotEmpty() }
        val call = server.mediaSessions().single()
        assertEquals(conversation().id, call.conversation.id)
        assertEquals("initiated", call.status)
        // The consent is kept: the next call asks nothing.
        callFrom(window)
        // The consent given before holds: the second call reaches the server while no dialog
        // shows.
        idleUntil("the second call") { server.mediaSessions().size == 2 }
        assertTrue(dialog().isShowing.not())
    }

    @Test
    fun decliningTheRecordingConsentStartsNoCall() {
        callAskingTheRecordingConsent()
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // No event marks that nothing arrived, so a fixed half-second gives any background send
        // time to reach the server before the empty check.
        Thread.sleep(500)
        assertEquals(emptyList<Any>(), server.mediaSessions())
    }

    /** How each call on the home screen went (its row's subtitle). */
    private fun HomeScreen.calls(): List<String> = callRows().map { it.substringAfter(" | ") }

    /** The visitor's call from the home screen, waiting for the call operator who is online. */
    private fun homeCall(): HomeScreen {
        server.setCallOperatorOnline("1", true)
        val home = home()
        home.tapCall()
        // calls() keeps each row's text after " | " (a row "Call | Missed call" gives "Missed
        // call"; a row without the separator stays whole); the tapped call first shows as waiting.
        home.waitUntil("the call waits") { home.calls() == listOf("Waiting for an operator") }
        return home
    }

    @Test
    fun theOperatorsAcceptConnectAndEndReachTheCallsRow() {
        val home = homeCall()

        server.acceptCall(conversation().id, "Bob")
        home.waitUntil("accepted") { home.calls() == listOf("Ongoing call") }
        assertEquals("Bob", LiveChatUtil.getChatWithAnyId(conversation().acknowledgementKey)?.attenderName)
        server.connectCall(conversation().id)
        idleUntil("connected") { LiveChatUtil.getChatWithAnyId(conversation().acknowledgementKey)?.media?.connectedTime != null }
        // Sleeps past one second after connecting, so the ended row's duration reads 00:01.
        Thread.sleep(1100)
        server.endCall(conversation().id)

        home.waitUntil("ended after a second") { home.calls() == listOf("Call ended · 00:01") }
    }

    @Test
    fun aRejectedCallIsMissedHereAndAtTheServer() {
        val home = homeCall()

        server.rejectCall(conversation().id)

        home.waitUntil("missed") { home.calls() == listOf("Missed call") }
        idleUntil("missed at the server") { conversation().state == ChatServer.MISSED }
    }

    @Test
    fun anOperatorsInviteIsAnIncomingCall() {
        val home = homeCall()
        server.acceptCall(conversation().id, "Bob")
        home.waitUntil("accepted") { home.calls() == listOf("Ongoing call") }

        // An invite after the call was accepted turns the row into an incoming call.
        server.inviteCall(conversation().id, "Bob")

        home.waitUntil("invited") { home.calls() == listOf("Incoming call") }
    }

    @Test
    fun anEndedCallTakesTheStatusThatTheServerHolds() {
        val home = homeCall()
        server.acceptCall(conversation().id, "Bob")
        home.waitUntil("accepted") { home.calls() == listOf("Ongoing call") }

        // Ended before it connected: the push says ended, the server holds it as missed.
        server.endCall(conversation().id)

        home.waitUntil("missed") { home.calls() == listOf("Missed call") }
        // A statusChecks of 1 means the client asked the server for the ended call's status
        // exactly once.
        assertEquals(1, server.mediaSessions().single().statusChecks)
    }

    /** The home screen of a brand that takes calls, with its buttons showing. */
    private fun home(): HomeScreen {
        // The channel's call_status setting is turned on before init; the wait ends when the home
        // screen shows any buttons.
        server.setChannelSetting("call_status", true)
        host.init()
        val home = host.showHome()
        home.waitUntil("the buttons show") { home.buttons().isNotEmpty() }
        return home
    }

    @Test
    fun theHomesCallReachesTheServerWhichQueuesItForTheCallOperator() {
        val home = homeCall()

        val call = server.mediaSessions().single()
        assertEquals("initiated", call.status)
        // Department "1" is the one whose call operator homeCall set online.
        assertEquals("1", call.conversation.departmentId)
        assertEquals(listOf("Waiting for an operator"), home.calls())
    }

    @Test
    fun withNoCallOperatorOnlineTheHomesCallIsLeftAsMissedOnceTheVisitorConsents() {
        val home = home()

        home.tapCall()
        idleUntil("consent asked") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // With no call operator online, tapping call asks this consent instead of placing a call.
        assertEquals("No one can take your call", shadowOf(dialog()).title)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Consenting leaves a message on a new conversation, which the server marks MISSED, with
        // no media session.
        idleUntil("left as missed") { server.conversations().singleOrNull()?.leaveMessage != null }
        assertEquals(ChatServer.MISSED, conversation().state)
        assertEquals(emptyList<Any>(), server.mediaSessions())
        home.waitUntil("the missed call's row") { home.calls() == listOf("Missed call") }
    }

    @Test
    fun decliningTheOfflineCallConsentLeavesNothing() {
        val home = home()

        home.tapCall()
        idleUntil("consent asked") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        Thread.sleep(500)
        // Declining creates no conversation and leaves no call row.
        assertEquals(emptyList<Any>(), server.conversations())
        assertEquals(emptyList<String>(), home.calls())
    }
}
