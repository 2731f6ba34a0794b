package com.zoho.livechat.android.modules.brand.data.repositories.mappers

import com.zoho.livechat.android.modules.brand.data.local.entities.FormEntity
import com.zoho.livechat.android.modules.brand.data.remote.entities.FormResponse
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.domain.entities.Form

/**
 * Missing questions read as an empty list.
 */
fun FormResponse.toDomainEntity(): Form = Form(
    id, type, title, displayName,
    messages?.let { DataModule.gson.fromJson<List<Form.Message>>(it, FormResponseMessagesTypeToken().type) }.orEmpty()
)

/**
 * What is stored of the form: the questions keep their JSON.
 */
fun FormResponse.toLocalEntity(): FormEntity = FormEntity(id, type, title, displayName, messages?.toString())
