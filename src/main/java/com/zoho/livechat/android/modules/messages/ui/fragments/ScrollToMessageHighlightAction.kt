/*
 * Defers highlighting the message at a fixed list position until the callback is invoked.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

internal class ScrollToMessageHighlightAction(private val targetMessagePosition: Int,
                                             private val fragment: ChatFragment ): () -> Unit {
    override fun invoke(){
        ChatFragment.highlightMessage(targetMessagePosition,fragment)
    }
}
