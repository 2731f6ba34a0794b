package com.zoho.livechat.android.modules.calls.domain

import android.content.Context
import com.velrolin.app.R
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult
import com.zoho.livechat.android.modules.common.ui.utils.CommonUtil
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.modules.core.ui.helpers.SalesIQPreferences
import com.zoho.livechat.android.utils.MobilistenUtil
import devices.CallEngine
import kotlin.jvm.internal.Ref

/**
 * The calls' helper for the process: it readies the device's call engine for a call, and asks the
 * visitor's consent to the brand's call recording first.
 */
object ZSIQAVCallHelper {

    /**
     * Readies the device's call engine for the chat's call: fails with NoInternet while the device
     * is offline, and when the engine can't take a call.
     */
    fun initiateCallWithSalesIQRtcpSDK(context: Context, currentChat: SalesIQChat, isPhoneCall: Boolean): SalesIQResult = when {
        !DeviceConfig.isConnectedToInternet(context) -> SalesIQResult(SalesIQError.NoInternet)
        !CallEngine.prepare(currentChat.convID, isPhoneCall) -> SalesIQResult(SalesIQError.UnknownError)
        else -> SalesIQResult()
    }

    /** Tells the visitor that the call can't go out while the device is offline. */
    fun showNoInternetFragment(message: String) = MobilistenUtil.showToast(0, message)

    /**
     * When the brand records its audio calls and the visitor has not consented yet, asks for the
     * consent; [onComplete] hears once whether the call may go on (a dismissed dialog declines).
     * An accepted consent is kept, and not asked again.
     */
    fun showCallRecordingConsentIfNeeded(context: Context, onComplete: (Boolean) -> Unit) {
        val ref = Ref.ObjectRef<((Boolean) -> Unit)?>()
        ref.element = onComplete
        val channel = CommonUtil.getChannel()
        if (channel?.isAudioCallRecordingEnabled != true || SalesIQPreferences.getBoolean(PreferenceKey.CallRecordingConsentAccepted, false)) {
            `showCallRecordingConsentIfNeeded$invokeOnComplete`(ref, true)
            return
        }
        MobilistenAlertDialog.display(
            ctx = context,
            title = context.getString(R.string.siq_call_recording_consent_title),
            message = channel.recording?.callConsentMessage ?: context.getString(R.string.siq_call_recording_consent_message),
            positiveButtonText = context.getString(R.string.siq_call_recording_consent_accept),
            positiveButtonClickListener = ConsentDialogClickListener(ref, 0),
            negativeButtonText = context.getString(R.string.siq_call_recording_consent_decline),
            negativeButtonClickListener = ConsentDialogClickListener(ref, 1),
            onDismissListener = ChatDialogDismissListener(0, ref)
        )
    }

    /** Tells the consent's answer once: the holder is emptied, so a later dismissal tells nothing. */
    internal fun `showCallRecordingConsentIfNeeded$invokeOnComplete`(ref: Ref.ObjectRef<((Boolean) -> Unit)?>, isAccepted: Boolean) {
        val onComplete = ref.element ?: return
        ref.element = null
        onComplete(isAccepted)
    }
}
