package zendesk.ui.android.conversations.cell

import android.view.View
import android.widget.TextView

import com.velrolin.app.R

/**
 * Holds the single text view a conversation list row renders, picked once at construction by view
 * type.
 */
internal class ConversationTitleViewHolder(itemView: View, viewType: Int) {

    // View type 1 is the date header, everything else is a conversation title
    val conversationTitleTextView: TextView = when (viewType) {
        1 -> itemView.findViewById(R.id.zuia_conversation_date_timestamp)
        else -> itemView.findViewById(R.id.zuia_conversation_title)
    }

}
