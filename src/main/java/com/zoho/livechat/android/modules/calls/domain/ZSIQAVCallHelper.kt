package com.zoho.livechat.android.modules.calls.domain

import android.app.Application
import android.content.Context
import com.velrolin.app.R
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.brand.ui.helpers.BrandHelper
import com.zoho.livechat.android.modules.common.domain.entities.AppStatus
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.ui.utils.CommonUtil
import com.zoho.livechat.android.modules.conversations.domain.entities.ConversationType
import com.zoho.livechat.android.modules.conversations.ui.newChatWithQuestion
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.MobilistenInitProvider

/**
 * The calls' helper for the process: the home screen's call button asks it whether the call's
 * form is processed, builds the new call's chat and readies the device for the call.
 */
object ZSIQAVCallHelper {

    fun getApplication(): Application? = MobilistenInitProvider.application()

    /** The brand's name, shown for a call that no operator took. */
    fun getBrandName(): String? = CommonUtil.getChannel()?.let { it.companyName ?: it.appName }

    /**
     * The call's app status and whether its pre-chat form is processed: it asks nothing for the
     * present status. Fails when the form can't be synced; onLoading is told around that sync.
     */
    suspend fun initiateDirectCallIfFormProcessed(context: Context, onLoading: (Boolean) -> Unit): SalesIQResult<Pair<AppStatus?, Boolean>> {
        val result = BrandHelper.areFormFieldsAvailableForCurrentAppStatus(ConversationType.Audio, null, false, onLoading)
        return result.fold(
            onSuccess = { (appStatus, areFormFieldsAvailable) -> SalesIQResult.success(Pair(appStatus, !areFormFieldsAvailable)) },
            onFailure = { SalesIQResult.failure(it) }
        )
    }

    /**
     * A new call's chat, waiting under a new acknowledgement key in the department (the given
     * one, else an online call department, else the first), and its question message: the
     * question, else the module's call text.
     */
    fun buildNewChatWithDefaultValues(question: String?, departmentId: String?): Pair<SalesIQChat?, Message?> {
        val application = getApplication() ?: return Pair(null, null)
        val departments = CommonUtil.getChannel()?.callDepartments.orEmpty()
        val department = departments.firstOrNull { it.id == departmentId } ?: departments.firstOrNull { it.isOnline == true } ?: departments.firstOrNull()
        return newChatWithQuestion(SalesIQChat.Type.Call, question ?: application.getString(R.string.livechat_call_question), department)
    }

    /**
     * Readies the device's call engine for the chat's call. The engine is a device that comes in
     * with the calls' screens; until then a call can be readied whenever the device is online.
     */
    fun initiateCallWithSalesIQRtcpSDK(context: Context, currentChat: SalesIQChat, isPhoneCall: Boolean): SalesIQResult<Unit> =
        if (DeviceConfig.isConnectedToInternet(context)) SalesIQResult.success(Unit)
        else SalesIQResult(SalesIQResult.Error("No internet connection for the call of ${currentChat.chid}", null))
}
