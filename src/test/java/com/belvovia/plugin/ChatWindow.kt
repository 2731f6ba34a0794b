package com.belvovia.plugin

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrolin.app.R
import com.zoho.livechat.android.modules.messages.ui.fragments.ChatFragment
import com.zoho.livechat.android.ui.activities.ChatActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The chat window that the app started from its activity in front, launched as Android would,
 * read and typed into as a visitor would.
 */
class ChatWindow(from: Activity) {
    val controller = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(from).nextStartedActivity).setup()
    private val list = controller.get().requireViewById<RecyclerView>(R.id.siq_chat_recyclerview)

    /** Each shown message's text and, for the visitor's, its status; oldest first. */
    fun shown(): List<String> = (list.childCount - 1 downTo 0).map { list.getChildAt(it) }.map { row ->
        val text = row.requireViewById<TextView>(R.id.siq_message_text).text
        row.findViewById<TextView>(R.id.siq_message_status)?.text?.let { "$text ($it)" } ?: "$text"
    }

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

    fun waitUntil(what: String, condition: () -> Boolean) = idleUntil("$what; shown: ${shown()}", condition)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}

/** Runs the main looper until the condition holds, for at most 10 s. */
fun idleUntil(what: String, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out: $what" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
