package com.zoho.livechat.android.modules.brand.data.repositories

import android.app.Activity
import android.app.Application
import android.graphics.Color
import com.zoho.livechat.android.config.DeviceConfig
import com.google.gson.JsonObject
import com.google.gson.JsonArray
import com.zoho.livechat.android.modules.brand.data.local.entities.FormEntity
import com.zoho.livechat.android.modules.brand.data.remote.entities.BrandStatus
import com.zoho.livechat.android.modules.brand.data.remote.services.BrandApiService
import com.zoho.livechat.android.modules.brand.data.remote.services.ChannelApiService
import com.zoho.livechat.android.modules.brand.data.repositories.mappers.toChannelDepartments
import com.zoho.livechat.android.modules.brand.data.repositories.mappers.toDomainEntity
import com.zoho.livechat.android.modules.brand.data.repositories.mappers.toLocalEntity
import com.zoho.livechat.android.modules.brand.domain.entities.BrandComponent
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.data.remote.responses.safeApiCall
import com.zoho.livechat.android.modules.common.data.remote.responses.toSalesIQResult
import com.zoho.livechat.android.modules.common.data.repositories.mappers.toWireString
import com.zoho.livechat.android.modules.common.domain.entities.AppStatus
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.commonpreferences.data.inmemory.CommonPreferencesInMemoryDataSource
import com.zoho.livechat.android.modules.commonpreferences.data.local.CommonPreferencesLocalDataSource

/**
 * The brand's presence, fetched from the server and kept in the stored channel, and its pre-chat
 * forms, one stored for each app status that was synced.
 */
class BrandRepository(private val application: Application) {
    /**
     * Lazy, so the Retrofit service is only created on the first status or form call.
     */
    private val brandApiService by lazy { DataModule.retrofitInstance.create(BrandApiService::class.java) }

    /**
     * Stores each fetched component's departments in the channel. The data is whether the chat's
     * presence came back, and whether chat is online.
     */
    suspend fun syncStatus(components: List<BrandComponent>): SalesIQResult<Pair<Boolean, Boolean>> {
        val preferences = CommonPreferencesLocalDataSource(application)
        val response = safeApiCall(DataModule.gson) {
            // The components go as one query value: their names, lowercased and joined by commas.
            // For example, two components named A and B are sent as "a,b".
            brandApiService.getStatus(preferences.screenName, preferences.appId, components.joinToString(",") { it.name.lowercase() })
        }
        // When the server sends no status, the stored channel is left untouched and the data is
        // null.
        return response.copy(data = response.data?.let { status ->
            val channel = preferences.channelJson?.let { DataModule.gson.fromJson(it, JsonObject::class.java) } ?: JsonObject()
            // A component missing from the status leaves its stored departments as they were.
            status.chat?.let { channel.add("departments", it.toChannelDepartmentsJson()) }
            status.call?.let { channel.add("call_departments", it.toChannelDepartmentsJson()) }
            preferences.saveChannel(channel.toString())
            // First: whether the chat component came back. Second: whether its status is exactly
            // "online". A status of null or anything else counts as offline.
            Pair(status.chat != null, status.chat?.status == "online")
        }).toSalesIQResult()
    }

    /**
     * Fetches the form for the app status and stores it, with the question that the visitor's form
     * context is at as the current form message. clearContext has the server start the context
     * afresh; the visitor's question, when given, starts it. The data is the form, null when it
     * asks nothing.
     */
    suspend fun syncForm(clearContext: Boolean, visitorQuestion: String?, appStatus: AppStatus): SalesIQResult<Form?> {
        val preferences = CommonPreferencesLocalDataSource(application)
        val response = safeApiCall(DataModule.gson) {
            brandApiService.getForms(
                preferences.screenName, preferences.appId, preferences.getAVUID(), clearContext, appStatus.toWireString(),
                visitorQuestion, null, null, null, null
            )
        }
        // A failed fetch stores nothing, so the stored form and the current form message stay as
        // they were.
        if (!response.isSuccess) return response.copy<Form?>(null).toSalesIQResult()
        val formResponse = response.data
        val form = formResponse?.toDomainEntity()
        // Stored even when the response has no form (as an all-null entity), so isFormSynced reads
        // true and the form is not fetched again.
        DataModule.getSharedPreferences().edit()
            .putString(formKey(appStatus), DataModule.gson.toJson(formResponse?.toLocalEntity() ?: FormEntity(null, null, null, null, null)))
            .apply()
        // Null when the response names no current message, or when no question has that id.
        CommonPreferencesInMemoryDataSource.instance.currentFormMessage =
            formResponse?.currentMessageId?.let { id -> form?.messages?.firstOrNull { it.id == id } }
        // A form with no questions is still stored, but the caller gets null.
        return SalesIQResult(form.takeUnless { it?.messages.isNullOrEmpty() })
    }

    /**
     * The stored form for the app status; null when none was synced or it asks nothing.
     */
    fun getForm(status: AppStatus): SalesIQResult<Form?> =
        SalesIQResult(storedForm(status)?.toDomainEntity()?.takeUnless { it.messages.isNullOrEmpty() })

    /**
     * Whether a form was synced for the app status, even one that asks nothing.
     */
    fun isFormSynced(status: AppStatus): SalesIQResult<Boolean> = SalesIQResult(storedForm(status) != null)

    /**
     * Drops the app status's stored form, or every status's when null, and the current form
     * message, so that the next sync starts over.
     */
    fun clearForms(status: AppStatus?) {
        // A null status clears the forms of every status.
        val statuses = status?.let { listOf(it) } ?: AppStatus.values().toList()
        DataModule.getSharedPreferences().edit().apply { statuses.forEach { remove(formKey(it)) } }.apply()
        // Cleared even when only one status's form is dropped.
        CommonPreferencesInMemoryDataSource.instance.currentFormMessage = null
    }

    fun getCurrentFormMessage(): SalesIQResult<Form.Message?> =
        SalesIQResult(CommonPreferencesInMemoryDataSource.instance.currentFormMessage)

    /**
     * Whether the app status's form leaves nothing to ask. Its department question needs no
     * answer when the department is given, when the visitor was given a single department, or
     * when the department suggestions (a JSON array) offer one choice at most.
     */
    fun isFormEmpty(
        status: AppStatus,
        departmentId: String?,
        suggestionsJsonString: String?,
        singleDepartmentAddedOnVisitor: Boolean
    ): SalesIQResult<Boolean> {
        // Suggestions that are not a JSON array read as absent rather than throwing.
        val suggestions = suggestionsJsonString?.let { runCatching { DataModule.gson.fromJson(it, JsonArray::class.java) }.getOrNull() }
        // An empty suggestions array counts as decided too, since size 0 is at most one choice.
        val isDepartmentDecided = !departmentId.isNullOrEmpty() || singleDepartmentAddedOnVisitor || (suggestions != null && suggestions.size() <= 1)
        val messages = getForm(status).data?.messages.orEmpty()
        // all() is true on an empty list, so a missing or question-less form is empty. With the
        // department decided, [department question] is empty, and [department, name] is not.
        return SalesIQResult(messages.all { isDepartmentDecided && it.isDepartmentField })
    }

    /**
     * Null when no form was ever stored for the status.
     */
    private fun storedForm(status: AppStatus): FormEntity? = DataModule.getSharedPreferences().getString(formKey(status), null)
        ?.let { DataModule.gson.fromJson(it, FormEntity::class.java) }

    /**
     * One key per app status, e.g. "prechat_form_" followed by the status's wire string.
     */
    private fun formKey(status: AppStatus) = "prechat_form_${status.toWireString()}"

    /**
     * Fetches the brand's channel (its chat settings and departments) and stores it.
     */
    suspend fun syncChannel(): SalesIQResult<Unit> {
        val preferences = CommonPreferencesLocalDataSource(application)
        val response = safeApiCall(DataModule.gson) {
            DataModule.retrofitInstance.create(ChannelApiService::class.java).getChannel(preferences.screenName, preferences.appId)
        }
        // Nothing is saved when the response carries no channel.
        return response.copy(data = response.data?.let { preferences.saveChannel(it.toString()) }).toSalesIQResult()
    }

    /**
     * Missing departments become an empty list. The stored array is then replaced by an empty one,
     * not kept.
     */
    private fun BrandStatus.Component.toChannelDepartmentsJson() =
        DataModule.gson.toJsonTree(departments.orEmpty().toChannelDepartments())

    /**
     * Takes the brand's colour from the channel for the chat screens that the activity opens.
     */
    fun updateBrandTheme(activity: Activity) {
        // An absent colour resets themeColor to null. A colour that Color.parseColor can't read
        // throws IllegalArgumentException.
        DeviceConfig.getInstance().themeColor = CommonPreferencesLocalDataSource(activity.application).channel?.color?.let { Color.parseColor(it) }
    }

    companion object {
        val lock = Any()
        var instance: BrandRepository? = null

        /**
         * The first caller's application is kept. Later calls return the same instance whatever
         * they pass.
         */
        fun getInstance(application: Application): BrandRepository = synchronized(lock) {
            instance ?: BrandRepository(application).also { instance = it }
        }
    }
}
