package com.zoho.livechat.android.modules.messages.ui.helpers

import androidx.recyclerview.widget.ItemTouchHelper

/** The chat window's touch helper: the messages swiped as its callback says. */
class MessageItemTouchHelper(callback: MessagesRecyclerItemTouchHelper) : ItemTouchHelper(callback)
