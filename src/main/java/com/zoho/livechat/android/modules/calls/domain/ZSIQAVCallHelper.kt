package com.zoho.livechat.android.modules.calls.domain

import android.app.Application
import android.content.Context
import android.widget.Toast
import androidx.appcompat.view.ContextThemeWrapper
import com.velrolin.app.R
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.brand.ui.helpers.BrandHelper
import com.zoho.livechat.android.modules.common.domain.entities.AppStatus
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.utils.CommonUtil
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.modules.conversations.domain.entities.ConversationType
import com.zoho.livechat.android.modules.conversations.ui.newChatWithQuestion
import com.zoho.livechat.android.modules.core.ui.helpers.SalesIQPreferences
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.MobilistenUtil
import devices.CallEngine
import kotlin.jvm.internal.Ref
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult as UiSalesIQResult

/**
 * The calls' helper for the process: the home screen's call button asks it whether the call's
 * form is processed, builds the new call's chat and readies the device's call engine for the call;
 * a call asks the visitor's consent first where the brand records its calls, or where no operator
 * can take it.
 */
object ZSIQAVCallHelper {

    /**
     * Null while the application is not yet available.
     */
    fun getApplication(): Application? = MobilistenInitProvider.application()

    /** The brand's name, shown for a call that no operator took. */
    fun getBrandName(): String? = CommonUtil.getChannel()?.let { it.companyName ?: it.appName }

    /**
     * The call's app status and whether its pre-chat form is processed: it asks nothing for the
     * present status. Fails when the form can't be synced (onLoading is told around that sync),
     * and when no operator can take the call and the visitor does not consent to leave it as
     * missed.
     */
    suspend fun initiateDirectCallIfFormProcessed(context: Context, onLoading: (Boolean) -> Unit): SalesIQResult<Pair<AppStatus?, Boolean>> {
        // An audio call, with no custom chat and not triggered.
        val result = BrandHelper.areFormFieldsAvailableForCurrentAppStatus(ConversationType.Audio, null, false, onLoading)
        // A failed form sync fails the whole call.
        val (appStatus, areFormFieldsAvailable) = result.getOrElse { return SalesIQResult.failure(it) }
        // Consent is only asked when the form asks nothing and no call department is online. A
        // form with questions skips it here.
        if (!areFormFieldsAvailable && appStatus == AppStatus.CallOffline &&
            !ContextThemeWrapper(context, R.style.Theme_SalesIQ_Chat).askForOfflineCallConsent()
        ) {
            // A declined consent stops the call.
            return SalesIQResult(SalesIQResult.Error("The visitor left no missed call", null))
        }
        // The second value is true when the form asks nothing, so the call may go out directly.
        return SalesIQResult.success(Pair(appStatus, !areFormFieldsAvailable))
    }

    /**
     * A new call's chat, waiting under a new acknowledgement key in the department (the given
     * one, else an online call department, else the first), and its question message: the
     * question, else the module's call text.
     */
    fun buildNewChatWithDefaultValues(question: String?, departmentId: String?): Pair<SalesIQChat?, Message?> {
        // Without an application, neither the chat nor the message is built.
        val application = getApplication() ?: return Pair(null, null)
        val departments = CommonUtil.getChannel()?.callDepartments.orEmpty()
        // Preference order: the given department, then the first online one, then the first
        // listed. With no call departments, it is null.
        val department = departments.firstOrNull { it.id == departmentId } ?: departments.firstOrNull { it.isOnline == true } ?: departments.firstOrNull()
        // With no question, the module's call text is used.
        return newChatWithQuestion(SalesIQChat.Type.Call, question ?: application.getString(R.string.livechat_call_question), department)
    }

    /**
     * Readies the device's call engine for the chat's call: fails with NoInternet while the device
     * is offline, and when the engine can't take a call.
     */
    fun initiateCallWithSalesIQRtcpSDK(context: Context, currentChat: SalesIQChat, isPhoneCall: Boolean): UiSalesIQResult = when {
        // Checked before the engine, so the engine is never prepared while offline.
        !DeviceConfig.isConnectedToInternet(context) -> UiSalesIQResult(SalesIQError.NoInternet)
        // An engine that reports false gives UnknownError.
        !CallEngine.prepare(currentChat.convID, isPhoneCall) -> UiSalesIQResult(SalesIQError.UnknownError)
        else -> UiSalesIQResult()
    }

    /** Tells the visitor that the call can't go out while the device is offline. */
    fun showNoInternetFragment(message: String) = MobilistenUtil.showToast(Toast.LENGTH_SHORT, message)

    /**
     * When the brand records its audio calls and the visitor has not consented yet, asks for the
     * consent; [onComplete] hears once whether the call may go on (a dismissed dialog declines).
     * An accepted consent is kept, and not asked again.
     */
    fun showCallRecordingConsentIfNeeded(context: Context, onComplete: (Boolean) -> Unit) {
        // The buttons and the dismiss listener share this holder, so only the first answer reaches
        // onComplete.
        val ref = Ref.ObjectRef<((Boolean) -> Unit)?>()
        ref.element = onComplete
        val channel = CommonUtil.getChannel()
        // With no channel, the brand counts as not recording. An accepted consent skips the
        // dialog.
        if (channel?.isAudioCallRecordingEnabled != true || SalesIQPreferences.getBoolean(PreferenceKey.CallRecordingConsentAccepted, false)) {
            completeCallRecordingConsent(ref, true)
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
    internal fun completeCallRecordingConsent(ref: Ref.ObjectRef<((Boolean) -> Unit)?>, isAccepted: Boolean) {
        // Already answered: a later answer tells nothing.
        val onComplete = ref.element ?: return
        // Emptied before the callback, so an answer that comes during it tells nothing.
        ref.element = null
        onComplete(isAccepted)
    }
}
