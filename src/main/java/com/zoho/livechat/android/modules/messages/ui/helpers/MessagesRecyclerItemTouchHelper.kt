package com.zoho.livechat.android.modules.messages.ui.helpers

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter

/**
 * Swiping a message in [direction] (nothing is dragged) hands it to [onSwiped]; only a message that
 * the server has can be swiped, as only that can be replied to.
 */
class MessagesRecyclerItemTouchHelper(
    private val direction: Int,
    private val onSwiped: (Message?) -> Unit
) : ItemTouchHelper.Callback() {

    /**
     * A message without a uniqueID, or with none found at the row, gets flags 0 and cannot be
     * swiped. The drag bits always stay 0. The shift puts direction into the swipe bits:
     * ItemTouchHelper.LEFT (4) becomes 1024.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (messageOf(recyclerView, viewHolder)?.uniqueID.isNullOrEmpty()) 0 else direction shl SWIPE_FLAGS_SHIFT

    /**
     * Moves are never accepted, so rows keep their order.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // A row that is no longer attached to a RecyclerView is ignored and onSwiped is not
        // called.
        val recyclerView = viewHolder.itemView.parent as? RecyclerView ?: return
        onSwiped(messageOf(recyclerView, viewHolder))
        // The row slides back: the message stays where it is.
        recyclerView.adapter?.notifyItemChanged(viewHolder.bindingAdapterPosition)
    }

    /**
     * Null when the adapter is not a MessagesAdapter or the position is out of range, including
     * NO_POSITION (-1).
     */
    private fun messageOf(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Message? =
        (recyclerView.adapter as? MessagesAdapter)?.getMessages()?.getOrNull(viewHolder.bindingAdapterPosition)

    private companion object {
        /** Where the swipe directions stand in the movement flags, as ItemTouchHelper reads them. */
        const val SWIPE_FLAGS_SHIFT = 8
    }
}
