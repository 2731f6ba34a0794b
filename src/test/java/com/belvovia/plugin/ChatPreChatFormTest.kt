/*
 * Checks the conversation pre-chat form. Once the server has a form for an app status and the
 * module runs init again, the visitor's first message is followed by the form's questions, one at
 * a time, in the window. Each answer is sent as a message. The chat reaches the server only after
 * the last valid answer, carrying the question and all answers. An invalid email is refused and
 * asked again, and with every department offline the offline form's answers leave the chat missed.
 */
package com.belvovia.plugin

import chatserver.ChatServer
import chatserver.ChatServer.FormQuestion
import com.velrolin.DartSide
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatPreChatFormTest {
    private val host = ChatHost()
    private val server = host.server

    @After
    fun stopServer() = host.stop()

    /** The brand's conversation form for the app status: the visitor's name, then its email. */
    private fun setForm(appStatus: String) {
        server.setForm(
            appStatus, "conversation",
            FormQuestion("q1", "What is your name?", "name", "visitor_name"),
            FormQuestion("q2", "What is your email?", "email", "visitor_email")
        )
        // Init runs again so the module fetches the form.
        host.init()
    }

    /** The Dart side's openNewChat, with no department, and the window that the app opened for it. */
    private fun openNewChat(): Pair<DartSide.Pending, ChatWindow> {
        // No department is named, unlike ChatActionsTest's helper; the pending reply is returned
        // for later checks.
        val reply = host.dart.send("openNewChat", mapOf("id" to "ack-9"))
        idleUntil("the window opens") { shadowOf(host.appActivity).peekNextStartedActivity() != null }
        return reply to ChatWindow(host.appActivity)
    }

    /** The visitor's question and the answer to the form's first question, with the second question shown. */
    private fun answerTheName(window: ChatWindow) {
        window.send("I need help")
        window.waitUntil("first question") { window.shown() == listOf("I need help (Sent)", "What is your name?") }
        window.send("Ann")
        // takeLast(2) is used because the earlier messages stay in the list.
        window.waitUntil("second question") { window.shown().takeLast(2) == listOf("Ann (Sent)", "What is your email?") }
    }

    /**
     * Gives pairs of question id and answer text, in the order the server returns them.
     */
    private fun answers(conversation: ChatServer.Conversation) =
        server.formAnswersOf(conversation.id).map { it.questionId to it.text }

    @Test
    fun theFormsQuestionsAreAskedOneByOneAndTheChatStartsWithTheAnswers() {
        setForm("online")
        val (reply, window) = openNewChat()

        answerTheName(window)
        // The openNewChat reply already settles with code "611" while the form is still
        // unanswered.
        assertEquals("611", reply.await().errorCode)
        assertTrue(server.conversations().isEmpty())
        window.send("ann@example.com")

        idleUntil("started") { server.conversations().isNotEmpty() }
        val conversation = server.conversations().single()
        assertEquals("I need help", conversation.question)
        // With no department named, the chat lands in "1", the only department that ChatHost adds
        // as online.
        assertEquals("1", conversation.departmentId)
        assertEquals(1, conversation.state)
        assertEquals(listOf("q1" to "Ann", "q2" to "ann@example.com"), answers(conversation))
    }

    @Test
    fun aWrongEmailIsRefusedAndAskedAgain() {
        setForm("online")
        val (_, window) = openNewChat()
        answerTheName(window)

        window.send("not an address")

        window.waitUntil("asked again") {
            // The bad answer stays in the list marked Not sent, and the email question is asked
            // again after it.
            window.shown().takeLast(3) == listOf("What is your email?", "not an address (Not sent)", "What is your email?")
        }
        // The pause lets a late start arrive before the test checks that none did.
        Thread.sleep(300)
        assertTrue(server.conversations().isEmpty())
    }

    @Test
    fun withEveryDepartmentOfflineTheOfflineFormsAnswersLeaveTheChatAsMissed() {
        // With "1" offline and ChatHost's "2" already offline, the offline form applies.
        server.setDepartmentOnline("1", false)
        setForm("offline")
        val (_, window) = openNewChat()
        answerTheName(window)

        window.send("ann@example.com")

        idleUntil("left as missed") { server.conversations().singleOrNull()?.leaveMessage != null }
        val conversation = server.conversations().single()
        assertEquals(3, conversation.state)
        assertEquals("I need help", conversation.question)
        // The missed chat still carries both answers.
        assertEquals(listOf("q1" to "Ann", "q2" to "ann@example.com"), answers(conversation))
    }
}
