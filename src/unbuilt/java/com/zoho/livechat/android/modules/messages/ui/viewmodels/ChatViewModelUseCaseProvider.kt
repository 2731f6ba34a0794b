/*
 * Sealed family of twelve factories, each a no-argument function that builds a new use case over
 * one repository of the ChatViewModel it holds. Eight use the messages repository, two use the
 * conversations repository and two use the brand repository. Every invoke call creates a new
 * instance with no caching. The return type is Any, so callers must cast to the use case they
 * expect.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.brand.domain.usecases.SyncBrandStatusUseCase
import com.zoho.livechat.android.modules.brand.domain.usecases.SyncFormUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.StartNewConversationUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.UpdateConversationUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.SendAllMessageAsSingleMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.SendContextMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.SendMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.UpdateMessageExtrasUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.UpdateMessageStatusUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.UpdateMessageTypingStatusUseCase

/**
 * Because the class is sealed, a when over providers can be exhaustive. The base function type
 * returns Any?, and every subclass narrows that to a non-null Any.
 */
sealed class ChatViewModelUseCaseProvider(protected val model: ChatViewModel) :
    (() -> Any?) {

    class MessageUseCase(model: ChatViewModel) : ChatViewModelUseCaseProvider(model), (() -> Any?) {
        override fun invoke(): Any {
            return SendMessageUseCase(model.messagesRepository)
        }
    }

    class AllMessagesAsSingleMessageUseCase(model: ChatViewModel) :
        ChatViewModelUseCaseProvider(model) {
        override fun invoke(): Any {
            return SendAllMessageAsSingleMessageUseCase(model.messagesRepository)
        }
    }

    class ContextMessageUseCase(model: ChatViewModel) :
        ChatViewModelUseCaseProvider(model) {
        override fun invoke(): Any {
            return SendContextMessageUseCase(model.messagesRepository)
        }
    }

    /**
     * The provider name differs from its product: it builds a use case that starts a new
     * conversation.
     */
    class AddConversationUseCase(model: ChatViewModel) :
        ChatViewModelUseCaseProvider(model), (() -> Any?) {
        override fun invoke(): Any {
            return StartNewConversationUseCase(model.conversationsRepository)
        }
    }

    /**
     * Builds the brand status sync use case, not a general brand use case.
     */
    class BrandUseCase(model: ChatViewModel) : ChatViewModelUseCaseProvider(model), (() -> Any?) {
        override fun invoke(): Any {
            return SyncBrandStatusUseCase(model.brandRepository)
        }
    }

    class FormUseCase(model: ChatViewModel) : ChatViewModelUseCaseProvider(model), (() -> Any?) {
        override fun invoke(): Any {
            return SyncFormUseCase(model.brandRepository)
        }
    }

    /**
     * Builds the single-message sync use case. The transcript sync comes from
     * SyncAllMessagesUseCase below.
     */
    class MessageSyncUseCase(model: ChatViewModel) : ChatViewModelUseCaseProvider(model), (() -> Any?) {
        override fun invoke(): Any {
            return SyncMessageUseCase(model.messagesRepository)
        }
    }

    class SyncAllMessagesUseCase(model: ChatViewModel) : ChatViewModelUseCaseProvider(model),
        (() -> Any?) {
        override fun invoke(): Any {
            return SyncMessagesTranscriptUseCase(model.messagesRepository)
        }
    }

    class UpdateConversationsUseCase(model: ChatViewModel) :
        ChatViewModelUseCaseProvider(model), (() -> Any?) {
        override fun invoke(): Any {
            return UpdateConversationUseCase(model.conversationsRepository)
        }
    }

    class UpdateExtrasUseCase(model: ChatViewModel) : ChatViewModelUseCaseProvider(model), (() -> Any?) {
        override fun invoke(): Any {
            return UpdateMessageExtrasUseCase(model.messagesRepository)
        }
    }

    /**
     * Despite its name, this provider builds the use case that updates a message's status.
     */
    class UpdateMessageUseCase(model: ChatViewModel) : ChatViewModelUseCaseProvider(model), (() -> Any?) {
        override fun invoke(): Any {
            return UpdateMessageStatusUseCase(model.messagesRepository)
        }
    }

    /**
     * Builds the use case that updates a message's typing status over the messages repository.
     */
    class UpdateTypingUseCase(model: ChatViewModel) : ChatViewModelUseCaseProvider(model), (() -> Any?) {
        override fun invoke(): Any {
            return UpdateMessageTypingStatusUseCase(model.messagesRepository)
        }
    }
}
