package com.zoho.livechat.android.modules.brand.ui.helpers

import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.modules.brand.data.repositories.BrandRepository
import com.zoho.livechat.android.modules.brand.domain.entities.BrandComponent
import com.zoho.livechat.android.modules.brand.domain.usecases.SyncBrandStatusUseCase
import com.zoho.livechat.android.modules.common.domain.entities.AppStatus
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.utils.CommonUtil
import com.zoho.livechat.android.modules.commonpreferences.data.inmemory.CommonPreferencesInMemoryDataSource
import com.zoho.livechat.android.modules.commonpreferences.data.local.CommonPreferencesLocalDataSource
import com.zoho.livechat.android.modules.conversations.domain.entities.ConversationType
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.provider.MobilistenInitProvider
import kotlinx.coroutines.launch

/**
 * The brand's state as the screens and the conversation flow read it: its presence as an app
 * status, its pre-chat forms and its settings, all from what is stored.
 */
object BrandHelper {
    /**
     * Read on each access, but getInstance returns the one shared repository.
     */
    private val brandRepository: BrandRepository
        get() = BrandRepository.getInstance(MobilistenInitProvider.application())

    private fun isInitialized(): Boolean {
        val preferences = CommonPreferencesLocalDataSource(MobilistenInitProvider.application())
        // Both the screen name and the app id must be non-empty.
        return !preferences.screenName.isNullOrEmpty() && !preferences.appId.isNullOrEmpty()
    }

    /**
     * The error that stops every conversation with the brand: the SDK has no account yet, or the
     * brand's channel has the app disabled. Null when neither.
     */
    fun getGeneralBrandError(): SalesIQError? {
        val channel = CommonUtil.getChannel()
        return when {
            // Checked first, so a missing account wins over a disabled app.
            !isInitialized() -> SalesIQError.SDKNotInitialized
            // An unknown channel is no error here. Only an explicit false disables the app.
            channel?.isAppEnabled() == false || channel?.isEnabled() == false -> SalesIQError.AppDisabled
            else -> null
        }
    }

    /**
     * Online when the chat's department is online: the given one, else the single one that the
     * chat's attributes name. With no known department, a triggered chat is online, its trigger's
     * bot taking it, and any other is online when any chat department is. Offline otherwise.
     */
    fun getChatAppStatus(customChatId: String?, departmentId: String?, isTriggered: Boolean): AppStatus {
        val departments = CommonUtil.getChannel()?.chatDepartments.orEmpty()
        // An empty department id counts as none. The chat's attributes are used only when they
        // name exactly one department.
        val chatDepartmentId = departmentId?.takeIf { it.isNotEmpty() }
            ?: customChatId?.let { CommonPreferencesInMemoryDataSource.instance.conversationAttributesList[it]?.departments?.singleOrNull()?.id }
        val department = departments.firstOrNull { it.id == chatDepartmentId }
        val isOnline = when {
            // A known department whose online flag is null counts as offline.
            department != null -> department.isOnline == true
            // A department id that the channel doesn't list also falls through to these branches.
            isTriggered -> true
            else -> departments.any { it.isOnline == true }
        }
        return if (isOnline) AppStatus.Online else AppStatus.Offline
    }

    /** CallOnline when any call department is online. */
    private fun getCallAppStatus(): AppStatus =
        if (CommonUtil.getChannel()?.callDepartments.orEmpty().any { it.isOnline == true }) AppStatus.CallOnline else AppStatus.CallOffline

    /**
     * Whether the form for the conversation's present app status asks anything, syncing it first
     * when none was synced (onLoading is told true before that sync and false after it). A form
     * that asks only a department that needs no answer asks nothing. Fails when the sync fails;
     * the data is the app status and the answer.
     */
    suspend fun areFormFieldsAvailableForCurrentAppStatus(
        conversationType: ConversationType,
        customChatId: String?,
        isTriggered: Boolean,
        onLoading: ((Boolean) -> Unit)?
    ): Result<Pair<AppStatus, Boolean>> {
        val appStatus = when (conversationType) {
            ConversationType.Chat -> getChatAppStatus(customChatId, null, isTriggered)
            ConversationType.Audio -> getCallAppStatus()
        }
        // A stored form that asks nothing still counts as synced, so it is not fetched again.
        if (brandRepository.isFormSynced(appStatus).data != true) {
            onLoading?.invoke(true)
            val result = brandRepository.syncForm(false, null, appStatus)
            // Told false before a failure returns, so a loading state never stays on.
            onLoading?.invoke(false)
            result.error?.let { return Result.failure(it) }
        }
        val form = brandRepository.getForm(appStatus).data
        // getForm is null for a form with no questions, so that case answers false.
        return Result.success(appStatus to (form != null && !Form.hasOnlySingleDepartment(form, isTriggered, customChatId)))
    }

    /**
     * Whether the component's pre-chat form comes from the forms API: the brand names a form type
     * and offers the component (a brand that lists no components offers all).
     */
    fun isPreChatFormApiEnabled(component: BrandComponent): Boolean {
        // With no channel, no form API is used.
        val channel = CommonUtil.getChannel() ?: return false
        // A null components list compares unequal to false, so every component is offered. A list
        // without this component gives false.
        return channel.formType != null && channel.components?.contains(component.name.lowercase()) != false
    }

    /**
     * Whether the home page offers chat: its conversation modes name chat, or the brand sets none.
     */
    fun isHomePageChatEnabled(): Boolean =
        CommonUtil.getChannel()?.homepageConfigs?.conversationMode?.contains(Channel.HomepageConfigs.ConversationMode.Chat) ?: true

    /**
     * Syncs the component's presence in the background; without an account there is nothing to
     * sync, so nothing is done.
     */
    fun validateAndSyncBrandStatusAsync(component: BrandComponent) {
        // Without a screen name and app id, no request is made.
        if (!isInitialized()) return
        MobilistenCoroutine.applicationScope.launch {
            SyncBrandStatusUseCase(brandRepository)(arrayOf(component))
        }
    }

    /**
     * Syncs the chat's pre-chat form for its present app status afresh (its context cleared) in
     * the background, then runs onComplete on the main thread.
     */
    @JvmStatic
    fun syncChatFormAsync(isTriggered: Boolean, onComplete: Runnable) {
        MobilistenCoroutine.applicationScope.launch {
            // True clears the server's form context. onComplete runs whether or not the sync
            // succeeded.
            CommonUtil.syncForms(true, getChatAppStatus(null, null, isTriggered)) {}
            MobilistenCoroutine.dispatchInMain { onComplete.run() }
        }
    }
}
