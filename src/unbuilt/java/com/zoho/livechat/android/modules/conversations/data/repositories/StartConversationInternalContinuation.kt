// ContinuationImpl and Result.value are internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.zoho.livechat.android.modules.conversations.data.repositories

import com.zoho.livechat.android.modules.messages.domain.entities.Message

import java.io.Serializable

import kotlin.coroutines.jvm.internal.ContinuationImpl

import kotlinx.coroutines.sync.Mutex

/**
 * Continuation for repository.startConversationInternal. Its saved fields hold that function's
 * locals while it is suspended, so it can pick up with the same values when resumed.
 */
internal class StartConversationInternalContinuation(@JvmField val repository: ConversationsRepository, completion: ContinuationImpl?) : ContinuationImpl(completion) {
    @JvmField
    var savedFirstValue: Any? = null

    @JvmField
    var savedSecondValue: Any? = null

    /**
     * Keeps the Mutex used by startConversationInternal, so the resumed step works with the same
     * lock object.
     */
    @JvmField
    var savedMutex: Mutex? = null

    @JvmField
    var savedFirstString: String? = null

    @JvmField
    var savedSecondString: String? = null

    @JvmField
    var savedThirdString: String? = null

    @JvmField
    var savedThirdValue: Any? = null

    @JvmField
    var savedFourthValue: Any? = null

    @JvmField
    var savedFifthValue: Any? = null

    @JvmField
    var savedSixthValue: Any? = null

    @JvmField
    var savedSerializable: Serializable? = null

    @JvmField
    var savedSeventhValue: Any? = null

    @JvmField
    var savedMessage: Message? = null

    /**
     * The two flags keep the boolean locals, which default to false until a suspension stores
     * them.
     */
    @JvmField
    var savedFirstFlag: Boolean = false

    @JvmField
    var savedSecondFlag: Boolean = false

    /**
     * Label records which suspension point to continue from; its sign bit is set on each resume
     * below.
     */
    @JvmField
    var label: Int = 0

    @JvmField
    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Stores the raw outcome of the awaited call, which may be a value or a failure, for
        // startConversationInternal to read on re-entry.
        this.result = result.value
        label = label or Int.MIN_VALUE
        // Re-enters startConversationInternal with this object; the null and false arguments are
        // passed because the saved state lives in these fields.
        return repository.startConversationInternal(null, null, null, null, false, false, null, null, null, null, this)
    }
}
