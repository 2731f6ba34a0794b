/*
 * Checks the home screen's list of conversations, its floating buttons, the pre-chat form, and the
 * launcher over the app's activity, all against the server that ChatHost holds. Channel settings
 * go to the server before host.init, and chats are started from the Dart side with startChat. The
 * home screen is then opened and its rows and buttons are read as text through HomeScreen. Each
 * row reads as title, subtitle, unread count and state joined by " | ", so a single string
 * comparison covers a whole row.
 */
package com.belvovia.plugin

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import chatserver.ChatServer.FormQuestion
import com.velrolin.app.R
import com.zoho.livechat.android.modules.common.ui.activities.PreChatFormActivity
import com.zoho.livechat.android.modules.common.ui.activities.SalesIQActivity
import com.zoho.livechat.android.ui.activities.ChatActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    /**
     * One host per test instance, stopped after each test.
     */
    private val host = ChatHost()

    @After
    fun stopServer() = host.stop()

    /**
     * check throws IllegalStateException when startChat answers with an error code, which stops
     * the test at the failed start.
     */
    private fun startChat(id: String, question: String) =
        check(host.dart.call("startChat", mapOf("id" to id, "question" to question)).errorCode == null)

    @Test
    fun theListShowsTheStoredConversationsWithTheirUnreadCounts() {
        startChat("ack-1", "Where is my order?")
        // Only the first chat gets an operator reply, so only its row has an unread count and a
        // title taken from that reply.
        host.server.operatorReply(host.server.conversations().single().id, "Hello, how can I help?")
        startChat("ack-2", "Do you ship abroad?")

        val home = host.showHome()

        // Waits for both rows and for the reply's unread count, since the rows can appear before
        // the count does.
        home.waitUntil("both rows, the first with its reply") { home.rows().size == 2 && home.rows().any { "unread" in it } }
        // The newer chat comes first, and the replied chat's title is the operator's message.
        assertEquals(
            listOf(
                "Do you ship abroad? | Waiting for an operator | Open",
                "Operator: Hello, how can I help? | Waiting for an operator | unread 1 | Open"
            ),
            home.rows()
        )
    }

    @Test
    fun aWaitingChatsCountdownGivesWayToItsPlaceInTheQueue() {
        // A waiting time of 120 is set before host.init so that the started chat shows a
        // countdown.
        host.server.setChatWaitingTime(120)
        host.init()
        startChat("ack-1", "Where is my order?")
        val home = host.showHome()
        // Advances the main looper's clock by 2 s, running the delayed work that falls due.
        fun tick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Matches a countdown such as 2:00 or 1:58, so the test does not depend on exactly when
        // the row was read.
        home.waitUntil("the countdown") { home.rows().single().matches(Regex("Where is my order\\? \\| Waiting for an operator: [12]:\\d\\d \\| Open")) }
        tick()

        host.server.queueChat(host.server.conversations().single().id, 3, 60_000)
        // The queue position reads zero-padded, so 3 shows as "Number 03".
        home.waitUntil("the place in the queue") { "Number 03 in the queue" in home.rows().single() }
        // A second tick gives any countdown still scheduled its chance to redraw before the final
        // check.
        tick()

        // The countdown does not come back over the place (the department may show beside it).
        assertTrue(home.rows().toString(), home.rows().single().matches(Regex("Where is my order\\? \\| (Support \\| )?Number 03 in the queue \\| Open")))
    }

    @Test
    fun withMultipleChatsRestrictedAnOpenChatHidesTheNewChatButton() {
        // Allowing only one chat at a time is what makes an open chat hide the new-chat button.
        host.server.setChannelSetting("allow_multiple_live_chat", false)
        host.init()
        val home = host.showHome()
        home.waitUntil("the new-chat button shows while there is no chat") { home.buttons() == listOf("Chat") }

        startChat("ack-1", "Where is my order?")
        // Pausing and resuming the activity makes the screen refresh after a chat is started from
        // outside it.
        home.controller.pause().resume()

        home.waitUntil("the new-chat button hides") { home.buttons().isEmpty() }
    }

    @Test
    fun theNewChatButtonOpensTheWindowForANewChatAndARowItsConversation() {
        startChat("ack-1", "Where is my order?")
        val home = host.showHome()
        home.waitUntil("the row shows") { home.rows().size == 1 && home.buttons() == listOf("Chat") }

        val newChat = home.tapNewChat()
        assertEquals(ChatActivity::class.java.name, newChat.component?.className)
        // A new chat's window is started with the chat id "temp_chid", not an existing
        // conversation's id.
        assertEquals("temp_chid", newChat.getStringExtra("chid"))

        // Row 0 is the only row, the chat started with "ack-1".
        val opened = home.tapRow(0)
        assertEquals(ChatActivity::class.java.name, opened.component?.className)
        assertEquals("ack-1", opened.getStringExtra("acknowledgement_key"))
        // Builds the started window from its intent, the way Android would launch it.
        val window = Robolectric.buildActivity(ChatActivity::class.java, opened).setup()
        idleUntil("the question shows") {
            window.get().findViewById<TextView>(R.id.siq_message_text)?.text?.toString() == "Where is my order?"
        }
    }

    @Test
    fun thePreChatFormChecksItsAnswersAndStartsTheChatWithThem() {
        // The traditional form type makes the new-chat button start the pre-chat form instead of a
        // chat window.
        host.server.setChannelText("form_type", "traditional")
        host.server.setForm(
            "online", "traditional",
            FormQuestion("q1", "Your name?", fieldName = "name", inputType = "visitor_name"),
            FormQuestion("q2", "Your email?", fieldName = "email", inputType = "visitor_email")
        )
        host.init()
        val home = host.showHome()
        home.waitUntil("the new-chat button shows") { home.buttons() == listOf("Chat") }

        val formIntent = home.tapNewChat()
        assertEquals(PreChatFormActivity::class.java.name, formIntent.component?.className)
        val form = Robolectric.buildActivity(PreChatFormActivity::class.java, formIntent).setup().get()
        val fields = form.requireViewById<LinearLayout>(R.id.siq_prechat_fields)
        // The answer fields are the EditText children in the order the questions were set: name
        // first, then email.
        val answers = (0 until fields.childCount).map { fields.getChildAt(it) }.filterIsInstance<EditText>()
        form.requireViewById<EditText>(R.id.siq_prechat_question).setText("Where is my order?")
        answers[0].setText("Ada")
        // The email has no @, so the first start must be refused with an error naming the email
        // question, and no conversation is created.
        answers[1].setText("ada.example.com")
        form.requireViewById<Button>(R.id.siq_prechat_start).performClick()
        assertEquals("Please answer: Your email?", form.requireViewById<TextView>(R.id.siq_prechat_error).text.toString())
        assertEquals(emptyList<Any>(), host.server.conversations())

        answers[1].setText("ada@example.com")
        form.requireViewById<Button>(R.id.siq_prechat_start).performClick()

        // The form starts the chat window once the answers pass the check.
        idleUntil("the chat window opens") { shadowOf(form).peekNextStartedActivity() != null }
        val conversation = host.server.conversations().single()
        assertEquals("Where is my order?", conversation.question)
        val details = host.server.visitorDetails(conversation.id)!!
        assertEquals(listOf("Ada", "ada@example.com"), listOf(details.name, details.email))
        // The window the form starts carries the new conversation's acknowledgement key.
        assertEquals(conversation.acknowledgementKey, shadowOf(form).nextStartedActivity.getStringExtra("acknowledgement_key"))
    }

    @Test
    fun theLauncherOverTheAppsActivityOpensTheHomeScreen() {
        // The launcher sits over the app's own activity, not over the home screen.
        val launcher = host.appActivity.requireViewById<View>(R.id.siq_launcher_root)
        launcher.requireViewById<View>(R.id.siq_fab_chat).performClick()

        idleUntil("the home screen starts") { shadowOf(host.appActivity).peekNextStartedActivity() != null }
        val home = shadowOf(host.appActivity).nextStartedActivity
        assertEquals(SalesIQActivity::class.java.name, home.component?.className)
        val shown = Robolectric.buildActivity(SalesIQActivity::class.java, home).setup().get()
        // The home screen itself has no launcher.
        assertNull(shown.findViewById<View>(R.id.siq_launcher_root))
    }
}
