/*
 * Keeps a list of stored conversations in step with the module's broadcasts while the fragment is
 * started: onStart registers the receiver and loads once, and onStop unregisters it, so reloads
 * happen only between the two. Each load reads the chats off the main thread and maps each to its
 * last message. It then hands the result to the adapter on the main thread and shows the empty
 * view when nothing came back.
 */
package com.zoho.livechat.android.modules.conversations.ui.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrolin.app.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.ui.getLastMessageMappedConversations
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.ui.adapters.ConversationAdapter
import com.zoho.livechat.android.ui.adapters.OnItemClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The home screen's conversations: every stored chat and call, most recently changed first, each
 * with its last message (ConversationAdapter's rows). A tap opens the conversation's chat window;
 * the list is read again on each `receivelivechat` broadcast.
 */
class ConversationsBaseFragment : Fragment() {
    /**
     * Created once per fragment instance, so it outlives view recreation; onCreateView binds it to
     * each new RecyclerView and sets its click listener again.
     */
    private val adapter = ConversationAdapter()
    private lateinit var emptyView: TextView

    private val receiver = object : BroadcastReceiver() {
        // Any broadcast with the registered action triggers a full reload; the intent's extras,
        // such as the chat id, are not read.
        override fun onReceive(context: Context, intent: Intent) = loadConversations()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.siq_fragment_conversations, container, false)
        emptyView = view.requireViewById(R.id.siq_conversations_empty)
        adapter.clickListener = OnItemClickListener { chat -> chat?.let { openChat(it) } }
        view.requireViewById<RecyclerView>(R.id.siq_conversations_recyclerview).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@ConversationsBaseFragment.adapter
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, IntentFilter("receivelivechat"))
        // Loads right after registering, so changes broadcast while the fragment was stopped are
        // still picked up.
        loadConversations()
    }

    override fun onStop() {
        // Undoes the registration made in onStart, so the list is reloaded only while the fragment
        // is started.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver)
        super.onStop()
    }

    private fun loadConversations() {
        lifecycleScope.launch {
            // The database read and the mapping run on the IO dispatcher; the coroutine resumes on
            // lifecycleScope's main dispatcher before it touches the adapter and views.
            val chats = withContext(Dispatchers.IO) { getLastMessageMappedConversations(CursorUtility.getChats(null, null)) }
            adapter.salesIQChats = chats
            // The whole list is replaced, so every row is rebound instead of diffed.
            adapter.notifyDataSetChanged()
            emptyView.visibility = if (chats.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /** The new-chat button: the chat window opens for a new chat, which its first message starts. */
    fun onChatFabClick() {
        // Only the chat id "temp_chid" is passed, with no acknowledgement key, for a chat that
        // does not exist yet.
        requireActivity().startActivity(Intent(requireContext(), ChatActivity::class.java).putExtra("chid", "temp_chid"))
    }

    private fun openChat(chat: SalesIQChat) {
        // When chid is null the acknowledgement key is sent as the chat id too, so a chat the
        // server has not yet numbered still opens.
        requireActivity().startActivity(
            Intent(requireContext(), ChatActivity::class.java)
                .putExtra("acknowledgement_key", chat.convID)
                .putExtra("chid", chat.chid ?: chat.convID)
        )
    }
}
