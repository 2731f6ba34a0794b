/*
 * Drives the chat window end to end on the Robolectric main looper. Each test builds a fresh
 * ChatHost, opens a window through the plugin's openNewChat as the Dart side would, and acts on
 * the window's views, menus and dialogs. It then checks both what the window shows and what the
 * server recorded. The helpers build on one another: connectedChat opens a window, sends the first
 * question and has the server pick the chat up. Server settings are changed before host.init()
 * runs again, and waits are conditions on views, toasts or server state, except where a test shows
 * that nothing arrives.
 */
package com.belvovia.plugin

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import chatserver.ChatServer
import com.velrolin.app.R
import com.zoho.livechat.android.utils.LiveChatUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChatActionsTest {
    private val host = ChatHost()
    private val server get() = host.server

    /**
     * Runs after every test; host.stop idles the main looper for up to 10 seconds while the
     * module's conversation lock is held, then stops the server.
     */
    @After
    fun stopServer() = host.stop()

    /** A new chat's window, opened through the plugin for the department, as the Dart side does. */
    private fun openNewChat(department: String? = "Support"): ChatWindow {
        // send does not wait for the reply, so the test can act on the window while openNewChat is
        // still outstanding.
        host.dart.send("openNewChat", mapOf("id" to "ack-9", "department" to department))
        // The window is taken to be up once an activity has been started from the app's activity.
        idleUntil("the window opens") { shadowOf(host.appActivity).peekNextStartedActivity() != null }
        return ChatWindow(host.appActivity)
    }

    /**
     * single throws unless the server holds exactly one conversation, so every caller also asserts
     * that no second chat was made.
     */
    private fun conversation(): ChatServer.Conversation = server.conversations().single()

    /** A chat started from its window and picked up by the operator Alice. */
    private fun connectedChat(): ChatWindow {
        val window = openNewChat()
        window.send("I need help")
        // The window must show only the visitor's message, marked Sent, before the server acts on
        // the conversation it created.
        window.waitUntil("question sent") { window.shown() == listOf("I need help (Sent)") }
        server.pickupChat(conversation().id, "Alice")
        // The connected banner becoming visible marks the pickup reaching the window.
        window.waitUntil("connected") { window.view<TextView>(R.id.siq_connected_to_banner).visibility == View.VISIBLE }
        return window
    }

    /**
     * This is the most recently created dialog, so callers must fetch it after the action that
     * opens it.
     */
    private fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    private fun click(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        // Idling the main looper lets the click's handlers run before the caller looks at their
        // effects.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    @Test
    fun theFirstMessageStartsTheChatWithAnOnlineDepartment() {
        val window = openNewChat()

        window.send("I need help")

        window.waitUntil("question sent") { window.shown() == listOf("I need help (Sent)") }
        assertEquals("I need help", conversation().question)
        // The department named "Support" maps to id "1", the one ChatHost adds as online.
        assertEquals("1", conversation().departmentId)
        // State 1 is also what a reopened chat returns to in anEndedChatIsReopened.
        assertEquals(1, conversation().state)
    }

    @Test
    fun withEveryDepartmentOfflineTheQuestionIsLeftAsMissed() {
        // With "1" offline and ChatHost's "2" already offline, no department is online.
        server.setDepartmentOnline("1", false)
        // Init runs again so the module sees the departments after the change.
        host.init()
        val window = openNewChat()

        window.send("Anyone there?")

        // singleOrNull keeps the wait false while no conversation exists yet, instead of throwing.
        idleUntil("left as missed") { server.conversations().singleOrNull()?.leaveMessage != null }
        // State 3 is the value that ChatStartTest pairs with ChatServer.MISSED.
        assertEquals(3, conversation().state)
        assertEquals("Anyone there?", conversation().question)
    }

    /** The first message of a new chat while the brand asks for consent: the consent dialog shows. */
    private fun sendAskingConsent(): ChatWindow {
        server.setChatConsentRequired(true)
        // Init runs again so the module reads the consent setting.
        host.init()
        val window = openNewChat()
        window.send("I need help")
        // The safe call keeps the wait false until any dialog exists.
        idleUntil("consent asked") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        return window
    }

    @Test
    fun acceptingTheConsentStartsTheChat() {
        sendAskingConsent()
        // Nothing reaches the server while the consent question is open.
        assertTrue(server.conversations().isEmpty())

        click(dialog(), DialogInterface.BUTTON_POSITIVE)

        idleUntil("the server has the chat") { server.conversations().isNotEmpty() }
        assertEquals("I need help", conversation().question)
    }

    @Test
    fun decliningTheConsentPutsTheQuestionBackAndSendsNothing() {
        val window = sendAskingConsent()

        click(dialog(), DialogInterface.BUTTON_NEGATIVE)

        // Declining puts the typed question back in the input field and leaves the message list
        // empty.
        window.waitUntil("question back") { window.view<EditText>(R.id.siq_msg_edit_text).text.toString() == "I need help" && window.shown().isEmpty() }
        // The pause gives a late start request time to arrive, so the empty list is not just an
        // early check.
        Thread.sleep(500)
        assertTrue(server.conversations().isEmpty())
    }

    @Test
    fun endingTheChatTellsTheServerAndTheWindowShowsItEnded() {
        val window = connectedChat()

        // The menu item is clicked on the window's own activity, not on the app activity.
        shadowOf(window.controller.get()).clickMenuItem(R.id.siq_menu_end_chat)
        click(dialog(), DialogInterface.BUTTON_POSITIVE)

        idleUntil("ended at the server") { server.actions(conversation().id).endedByVisitor }
        // An end by the visitor leaves the conversation at state 4.
        assertEquals(4, conversation().state)
        // The window shows that the chat ended by hiding its input area.
        window.waitUntil("ended in the window") { window.view<View>(R.id.siq_input_parent_layout).visibility == View.GONE }
    }

    @Test
    fun theEndOfTheChatClosesTheWindowsTimers() {
        val window = connectedChat()
        // The window must show the server's end-chat timer before the end is expected to hide it.
        server.startEndChatTimer(conversation().id, 120)
        window.waitUntil("end timer shown") { window.view<View>(R.id.siq_timer_layout).visibility == View.VISIBLE }

        // The server ends the chat, not the visitor.
        server.endChat(conversation().id)

        window.waitUntil("timer closed") { window.view<View>(R.id.siq_timer_layout).visibility == View.GONE }
        window.waitUntil("reopen offered") { window.view<View>(R.id.siq_reopen_button_text).visibility == View.VISIBLE }
    }

    /**
     * Opens the email transcript item from the menu, fills the address in its dialog and presses
     * the positive button; callers check the toast or confirmation that follows.
     */
    private fun mailTranscript(window: ChatWindow, address: String) {
        shadowOf(window.controller.get()).clickMenuItem(R.id.siq_menu_email_transcript)
        val dialog = dialog()
        dialog.requireViewById<EditText>(R.id.siq_email_transcript_address).setText(address)
        click(dialog, DialogInterface.BUTTON_POSITIVE)
    }

    @Test
    fun aWrongAddressIsToldAndNothingIsMailed() {
        val window = connectedChat()

        // Text that holds an address is not one.
        mailTranscript(window, "write to a.b@velro.test please")

        // The refusal comes as a toast before anything is sent.
        assertEquals("Enter a valid email address", toast())
        // The pause lets a late request arrive before the test checks that none did.
        Thread.sleep(300)
        assertTrue(server.actions(conversation().id).transcripts.isEmpty())
    }

    @Test
    fun theTranscriptIsConfirmedAndMailedAndTheServersAnswerShows() {
        val window = connectedChat()

        mailTranscript(window, "  me@example.com ")
        // The confirmation names the address without its spaces, so the address is trimmed before
        // use.
        assertEquals("The transcript will be sent to me@example.com.", shadowOf(dialog()).message)
        // The request is sent only by the positive button of this second, confirming dialog.
        click(dialog(), DialogInterface.BUTTON_POSITIVE)

        idleUntil("mailed") { toast() == "The chat transcript was sent to your email." }
        // The server got exactly one transcript request, for the trimmed address.
        assertEquals(listOf("me@example.com"), server.actions(conversation().id).transcripts)

        // The same address again: this time the test expects the failure toast, so the server's
        // answer is what reaches the visitor.
        mailTranscript(window, "me@example.com")
        click(dialog(), DialogInterface.BUTTON_POSITIVE)
        idleUntil("refused") { toast() == "The chat transcript could not be sent." }
    }

    private fun feedbackRow(window: ChatWindow): View {
        val list = window.view<RecyclerView>(R.id.siq_chat_recyclerview)
        // Only the rows currently laid out are searched; findViewById gives null for rows without
        // a message text, and single fails unless exactly one row reads "Rate this chat".
        return (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.siq_message_text)?.text == "Rate this chat" }
    }

    @Test
    fun theRatingIconOpensTheFeedbackDialogAndTheRatingReachesTheServer() {
        val window = connectedChat()
        server.askFeedback(conversation().id)
        window.waitUntil("feedback card shown") { window.shown().last() == "Rate this chat" }

        feedbackRow(window).performClick()
        // The newest dialog is taken as the feedback dialog once it holds the happy rating button.
        idleUntil("feedback dialog") { ShadowAlertDialog.getLatestAlertDialog()?.findViewById<View>(R.id.siq_feedback_rating_happy) != null }
        dialog().requireViewById<RadioButton>(R.id.siq_feedback_rating_happy).performClick()
        dialog().requireViewById<EditText>(R.id.siq_feedback_comment).setText("Quick answer")
        click(dialog(), DialogInterface.BUTTON_POSITIVE)

        // The rating and the comment are both awaited; the happy choice arrives as rating 3.
        idleUntil("rated at the server") { server.actions(conversation().id).rating == 3 && server.actions(conversation().id).feedback != null }
        assertEquals("Quick answer", server.actions(conversation().id).feedback)
    }

    @Test
    fun expiredFeedbackOpensNoDialog() {
        val window = connectedChat()
        // This is the dialog shown before feedback is asked; it is kept to prove later that no new
        // dialog appeared.
        val shown = ShadowAlertDialog.getLatestAlertDialog()
        // The request is dated two days back: 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms before now.
        server.askFeedback(conversation().id, System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L)
        window.waitUntil("feedback card shown") { "Rate this chat" in window.shown() }

        feedbackRow(window).performClick()
        // The sleep and the idle let any reaction to the click, on another thread or on the
        // looper, run before the checks.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()

        // The same instance as before the click means no dialog was opened.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() === shown)
        assertNull(server.actions(conversation().id).rating)
    }

    private fun text(window: ChatWindow, id: Int) = window.view<TextView>(id).text.toString()

    @Test
    fun theConnectedBannerNamesTheOperator() {
        val window = connectedChat()

        // The banner names the operator who picked up the chat in connectedChat.
        assertEquals("You are now chatting with Alice", text(window, R.id.siq_connected_to_banner))
    }

    @Test
    fun theQueuePositionAndTheWaitingTimerFollowTheServer() {
        // The server's waiting time is changed, then init runs again so the module reads it.
        server.setChatWaitingTime(120)
        host.init()
        val window = openNewChat()
        window.send("I need help")
        window.waitUntil("question sent") { window.shown() == listOf("I need help (Sent)") }

        server.queueChat(conversation().id, 3, 60_000)
        // The wait ends once the module's local record, looked up by the acknowledgement id, holds
        // queue position 3.
        idleUntil("the place kept") { LiveChatUtil.getChatWithAnyId("ack-9")?.queuePosition == 3 }
        // The window is paused and resumed before its queue text is read. The check then accepts
        // 03:00 or anything from 02:59 down to 02:50, because the countdown may already have
        // ticked.
        window.controller.pause().resume()
        // 60 s for each place: about three minutes to go.
        window.waitUntil("queue shown") { text(window, R.id.siq_queue_text).matches(Regex("You are number 3 in the queue, about 0(3:00|2:5\\d) to go")) }

        // Leaving the queue turns the queue text into the waiting timer.
        server.dequeueChat(conversation().id)
        window.waitUntil("waiting timer") { text(window, R.id.siq_queue_text).startsWith("Finding someone to help you: 0") }
        assertEquals(View.VISIBLE, window.view<View>(R.id.siq_queue_parent).visibility)
    }

    @Test
    fun aBotsChatAsksForAnOperatorFromItsBarAndItsErrorsAreTold() {
        val window = openNewChat()
        window.send("I need help")
        window.waitUntil("question sent") { window.shown() == listOf("I need help (Sent)") }
        // A bot with id "b1" picks up the chat.
        server.pickupChat(conversation().id, "Zia", "b1", isBot = true)
        val transfer = window.view<View>(R.id.siq_bot_chat_transfer_layout)
        // botSays has the bot speak, then waits until its message is last and the transfer bar is
        // visible, so every click below hits a shown bar.
        fun botSays(text: String) {
            server.operatorReply(conversation().id, text, "b1", "Zia")
            window.waitUntil("the bar shown") { window.shown().last() == text && transfer.visibility == View.VISIBLE }
        }

        // Department "1" goes offline before the first click, so no operator can take the
        // transfer.
        server.setDepartmentOnline("1", false)
        botSays("Hi, I am Zia")
        transfer.performClick()
        idleUntil("no one online") { toast() == "No operator of the department is online now" }

        // Back online, the next click asks the server to transfer the chat to department "1".
        server.setDepartmentOnline("1", true)
        botSays("Shall I find someone?")
        transfer.performClick()
        idleUntil("transfer asked") { server.actions(conversation().id).transferDepartmentId == "1" }
        // A click while that transfer is still pending is refused with a toast.
        botSays("Someone will be with you soon")
        transfer.performClick()
        idleUntil("already asked") { toast() == "The chat is already being transferred" }

        // When an operator accepts the transfer at the server, the banner names the new operator
        // and the bar hides.
        server.acceptTransfer(conversation().id, "Bob")
        window.waitUntil("taken by Bob") { text(window, R.id.siq_connected_to_banner) == "You are now chatting with Bob" && transfer.visibility == View.GONE }
    }

    @Test
    fun anEndedChatIsReopened() {
        val window = connectedChat()
        server.endChat(conversation().id)
        window.waitUntil("reopen offered") { window.view<View>(R.id.siq_reopen_button_text).visibility == View.VISIBLE }

        window.view<View>(R.id.siq_reopen_button_text).performClick()

        // Exactly one reopen reaches the server.
        idleUntil("reopened at the server") { server.actions(conversation().id).reopens == 1 }
        // The chat is back at state 1, the same state a newly started chat has in the first test.
        assertEquals(1, conversation().state)
        window.waitUntil("input back") { window.view<View>(R.id.siq_input_parent_layout).visibility == View.VISIBLE }
    }

    @Test
    fun anOperatorsRequestForTheLogsShowsTheRequestLogDialog() {
        connectedChat()

        server.requestLogs(conversation().id)

        // The newest dialog's title is read through its shadow; the wait stays false until a
        // dialog exists.
        idleUntil("request log dialog") { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title?.toString() } == "App logs" }
        assertTrue(dialog().isShowing)
    }
}
