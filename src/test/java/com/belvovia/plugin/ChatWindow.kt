package com.belvovia.plugin

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrolin.app.R
import com.zoho.livechat.android.modules.common.ui.activities.SalesIQActivity
import com.zoho.livechat.android.modules.messages.ui.fragments.ChatFragment
import com.zoho.livechat.android.ui.activities.ChatActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The chat window that the app started from its activity in front, launched as Android would,
 * read and typed into as a visitor would.
 */
class ChatWindow(from: Activity) {
    /**
     * `nextStartedActivity` takes the intent off the queue. A second window from the same activity
     * needs another start. `setup()` takes the activity through create, start and resume.
     */
    val controller = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(from).nextStartedActivity).setup()
    private val list = controller.get().requireViewById<RecyclerView>(R.id.siq_chat_recyclerview)

    /** Each shown message's text and, for the visitor's, its status; oldest first. */
    fun shown(): List<String> = (list.childCount - 1 downTo 0).map { list.getChildAt(it) }.map { row ->
        val text = row.requireViewById<TextView>(R.id.siq_message_text).text
        row.findViewById<TextView>(R.id.siq_message_status)?.text?.let { "$text ($it)" } ?: "$text"
    }

    /**
     * Idles once and doesn't wait for the server. Callers wait with waitUntil.
     */
    fun send(text: String) {
        controller.get().requireViewById<EditText>(R.id.siq_msg_edit_text).setText(text)
        controller.get().requireViewById<View>(R.id.siq_send_layout).performClick()
        idle()
    }

    /** The window's fragment, which the module's listeners and results are given. */
    val fragment: ChatFragment
        get() = controller.get().supportFragmentManager.findFragmentById(R.id.siq_chat_fragment_container) as ChatFragment

    /** The shown message's row whose text is [text]. */
    fun row(text: String): View = (0 until list.childCount).map { list.getChildAt(it) }
        .first { it.requireViewById<TextView>(R.id.siq_message_text).text.toString() == text }

    /** One of the window's views. */
    fun <T : View> view(id: Int): T = controller.get().requireViewById(id)

    /**
     * `shown()` goes into the message once, when the wait starts, not when it times out.
     */
    fun waitUntil(what: String, condition: () -> Boolean) = idleUntil("$what; shown: ${shown()}", condition)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}

/** Runs the main looper until the condition holds, for at most 10 s. */
fun idleUntil(what: String, condition: () -> Boolean) {
    // Wall-clock deadline: work on other threads runs in real time, while idle() only runs what
    // the main looper has queued.
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        // Checked before each idle, so a condition already true returns without running the
        // looper. On timeout it throws IllegalStateException.
        check(System.currentTimeMillis() < deadline) { "timed out: $what" }
        shadowOf(Looper.getMainLooper()).idle()
        // Gives other threads time to post to the main looper between idles.
        Thread.sleep(10)
    }
}

/**
 * The chat's home screen (SalesIQActivity) that the app started from its activity in front,
 * launched as Android would, read and tapped as a visitor would.
 */
class HomeScreen(from: Activity) {
    /**
     * Takes the started intent off the queue, as ChatWindow does.
     */
    val controller = Robolectric.buildActivity(SalesIQActivity::class.java, shadowOf(from).nextStartedActivity).setup()
    private val activity get() = controller.get()
    /**
     * Looked up on each use, unlike ChatWindow's list.
     */
    private val list get() = activity.requireViewById<RecyclerView>(R.id.siq_conversations_recyclerview)

    /** Each conversation's row: its title, subtitle, and the unread count and state when they show. */
    fun rows(): List<String> = (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
        fun text(id: Int) = row.findViewById<TextView>(id)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()
        // Missing or hidden views are left out, e.g. "Support | Where is my order? | unread 2".
        listOfNotNull(text(R.id.siq_conversation_title), text(R.id.siq_conversation_subtext), text(R.id.siq_conversation_badge)?.let { "unread $it" }, text(R.id.siq_conversation_status))
            .joinToString(" | ")
    }

    /** Each call's row: its title and how the call went. */
    fun callRows(): List<String> = (0 until list.childCount).map { list.getChildAt(it) }.mapNotNull { row ->
        val title = row.findViewById<TextView>(R.id.siq_call_title_content) ?: return@mapNotNull null
        "${title.text} | ${row.requireViewById<TextView>(R.id.siq_call_sub_title_content).text}"
    }

    /** The floating buttons that show, by their words. */
    fun buttons(): List<String> = listOf(R.id.siq_fab_toggle, R.id.siq_fab_chat, R.id.siq_fab_call).map { activity.requireViewById<View>(it) }
        .filter { it.visibility == View.VISIBLE }.map { it.contentDescription.toString() }

    /** Taps the new-chat button and answers the screen that the app starts. */
    fun tapNewChat(): Intent = tap(activity.requireViewById(R.id.siq_fab_chat))

    /** Opens the buttons (when the chat's shows too) and taps the call button; what it starts shows in the rows, or in a dialog. */
    fun tapCall() {
        // Tapped only when shown. It then reveals the call button.
        activity.requireViewById<View>(R.id.siq_fab_toggle).takeIf { it.visibility == View.VISIBLE }?.performClick()
        // Throws IllegalStateException when the call button doesn't show.
        activity.requireViewById<View>(R.id.siq_fab_call).also { check(it.visibility == View.VISIBLE) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the conversation's row and answers the chat window that the app starts. */
    fun tapRow(index: Int): Intent = tap(list.getChildAt(index))

    private fun tap(view: View): Intent {
        view.performClick()
        idleUntil("a screen starts; rows ${rows()}") { shadowOf(activity).peekNextStartedActivity() != null }
        // Takes the started intent off the queue, so the next tap waits for a new start.
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Rows and buttons go into the message once, when the wait starts.
     */
    fun waitUntil(what: String, condition: () -> Boolean) = idleUntil("$what; rows: ${rows()}, buttons: ${buttons()}", condition)
}
