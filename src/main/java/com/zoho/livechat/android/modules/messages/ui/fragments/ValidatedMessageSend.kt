/*
 * Finishes a send after validation: the callback always gets the result, passing input is sent and
 * failing input shows its error message as a toast. The Ref holders carry values that this
 * function may change. Sending runs under a shared mutex, after conversation data is synced on the
 * IO dispatcher.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.widget.Toast
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.utils.MobilistenUtil
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

suspend fun ChatFragment.sendValidatedMessage(
    validationCallback: ((Boolean) -> Unit)?,
    validationStatus: Ref.BooleanRef,
    isFormMessage: Boolean,
    enteredTextMessage: Ref.ObjectRef<String?>,
    errorMessage: Ref.ObjectRef<String?>,
) {
    validationCallback?.invoke(validationStatus.element)
    if (validationStatus.element) {
        salesIQChat?.draft = ""
        // Form based routing
        if (isFormMessage && Form.Message.hasOnlySingleDepartment(
                chatViewModel.currentFormMessage,
                salesIQChat?.convID
            )
        ) {
            if (salesIQChat?.departmentName != null && (salesIQChat?.departmentName?.length ?: 0) > 0) // Add message for selected Department
            {
                getNewMessageInstance(salesIQChat, enteredTextMessage.element)?.run {
                    chatViewModel.addMessageAsync(this, firstCompletelyVisibleItemPosition == 0)
                }
                // The typed text was already added as its own message, so the form message sent
                // below carries the department name instead.
                enteredTextMessage.element = salesIQChat?.departmentName
            }
        }
        // The messages typed go on to be sent one at a time, in the order typed.
        MobilistenCoroutine.MutexLock.MessageSending.withLock {
            withContext(Dispatchers.IO) {
                syncConversationDataIo()
            }
            // The input box is cleared only after the sync finishes, while the lock is still held.
            chatViewHolder.msgEditText.setText("")
            enteredTextMessage.element?.let {
                if (isFormMessage) sendFormMessage(
                    it
                ) else sendMessage(it)
            }
        }
    } else {
        errorMessage.element?.let {
            MobilistenUtil.showToast(Toast.LENGTH_SHORT, it)
        }
    }
}
