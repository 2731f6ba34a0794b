package com.belvovia.plugin

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import chatserver.ChatServer
import com.velrolin.app.R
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
}
