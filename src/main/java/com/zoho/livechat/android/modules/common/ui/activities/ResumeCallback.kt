package com.zoho.livechat.android.modules.common.ui.activities

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

// Callback that resumes the suspended call flow once invoked
internal fun resumeCallback(continuation: Continuation<Unit>): () -> Unit = {
    continuation.resume(Unit)
}
