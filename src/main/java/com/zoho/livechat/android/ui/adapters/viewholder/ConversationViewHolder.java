/*
 * Keeps the row's views in public fields for the adapter to fill, and acts as a waiting-timer
 * listener. Each tick rewrites the subtitle with the time left as m:ss, and the timer's end puts a
 * waiting message there. Both callbacks act only when the timer's chat id equals the chid of the
 * chat bound to this row, so a timer for another chat leaves the row untouched.
 * handleLastMessageInfo picks one text for the last message and renders it with smiley spans.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.velrolin.app.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.conversations.ui.viewholders.ConversationBaseViewHolder;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.parser.SmileyParser;
import com.zoho.livechat.android.ui.ChatWaitingTimer;
import com.zoho.livechat.android.ui.adapters.OnItemClickListener;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.util.Locale;

/**
 * A row of the conversation list; ConversationAdapter finds its views and binds them. While the
 * chat waits for an operator, its waiting countdown shows in the subtitle.
 */
public class ConversationViewHolder extends ConversationBaseViewHolder implements ChatWaitingTimer.Listener {
    public OnItemClickListener clickListener;
    public ConstraintLayout listparent;
    public ImageView attenderView;
    public ImageView chatStatusImageView;
    public TextView questionView;
    public TextView subtextView;
    public TextView timeView;
    public ProgressBar progressBar;
    public ImageView sessionclock;
    public TextView badgeView;
    public TextView statusView;
    public ImageView statusIcon;
    public ChatWaitingTimer waitingTimer;

    public ConversationViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * Shows the chat's last message in the view: an operator's with their name before it, a file
     * by its name, a feedback by its answer; nothing when the chat has no message yet.
     */
    public void handleLastMessageInfo(TextView textView, SalesIQChat chat) {
        Message message = chat.getLastMessage();
        if (message == null) {
            return;
        }
        // Order of choice: the rating response, then non-empty content, then the attachment's file
        // name. When none of these exists, the view keeps its old text.
        String text = message.getRatingResponse();
        if (text == null && message.getContent() != null && !message.getContent().isEmpty()) {
            text = message.getContent();
        }
        if (text == null && message.getAttachment() != null) {
            text = message.getAttachment().getFileName();
        }
        if (text == null) {
            return;
        }
        // A message whose sender equals the id from LiveChatUtil.getAnnonID is the visitor's own,
        // so no name is put before it.
        boolean fromVisitor = message.getSender() != null && message.getSender().equals(LiveChatUtil.getAnnonID());
        String sender = message.getDisplayName() == null ? null : message.getDisplayName().getDisplayName();
        if (sender != null && !fromVisitor && message.getMessageType() != Message.Type.Feedback) {
            text = sender + ": " + text;
        }
        textView.setText(SmileyParser.getInstance().addSmileySpans(LiveChatUtil.unescapeHtml(text), null, true));
    }

    @Override
    public void onWaitingTimerTick(String chatId, long secondsLeft) {
        if (getSalesIQChat() != null && chatId != null && chatId.equals(getSalesIQChat().getChid())) {
            // Whole minutes, then seconds padded to two digits, so 125 seconds gives 2:05.
            // Locale.ROOT keeps the digits ASCII whatever the device locale is.
            String left = String.format(Locale.ROOT, "%d:%02d", secondsLeft / 60, secondsLeft % 60);
            subtextView.setText(getContext().getString(R.string.livechat_conversation_waiting_timer, left));
        }
    }

    @Override
    public void onWaitingTimerFinish(String chatId) {
        // A null chat id, or a row with no chat bound, leaves the subtitle unchanged.
        if (getSalesIQChat() != null && chatId != null && chatId.equals(getSalesIQChat().getChid())) {
            subtextView.setText(R.string.livechat_operator_waiting_response);
        }
    }
}
