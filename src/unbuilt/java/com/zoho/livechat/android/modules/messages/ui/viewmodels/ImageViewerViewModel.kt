/*
 * Fetches the image-type messages of one chat through GetMessagesUseCase and mirrors the resulting
 * message flow into a state flow that callers observe through messagesFlow. loadMessages starts
 * the collection inside viewModelScope, and each emitted list replaces the current value.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.usecases.GetMessagesUseCase
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

class ImageViewerViewModel : ViewModel() {
    private var messagesJob: Deferred<Unit>? = null
    private val messagesRepository by lazy {
        MessagesRepository.instance
    }
    private val getMessagesUseCase by lazy {
        GetMessagesUseCase(messagesRepository)
    }
    /**
     * Starts as an empty list, so observers see an empty list until the first emission arrives.
     */
    private val messagesMutableStateFlow = MutableStateFlow<List<Message>>(listOf())
    val messagesFlow: StateFlow<List<Message>> by lazy {
        messagesMutableStateFlow
    }

    fun loadMessages(chatId: String) {
        // Collection runs inside this coroutine, so it keeps running until the source flow
        // completes or viewModelScope is cancelled.
        messagesJob = viewModelScope.async {
            val result = getMessagesUseCase(
                null,
                chatId,
                Message.Type.Image
            )
            // On a failed result nothing is collected and the state flow keeps its previous value.
            if (result.isSuccess) {
                (result.data as Flow<List<Message>>).map { messages -> messages }
                    .flowOn(Dispatchers.IO)
                    .collectLatest {
                        messagesMutableStateFlow.value = it
                    }
            }
        }
    }
}
