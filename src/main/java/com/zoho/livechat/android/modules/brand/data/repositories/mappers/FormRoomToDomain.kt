package com.zoho.livechat.android.modules.brand.data.repositories.mappers

import com.zoho.livechat.android.modules.brand.data.local.entities.FormEntity
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.domain.entities.Form

/**
 * The stored form, its questions read back from their JSON; missing questions read as an empty
 * list.
 */
fun FormEntity.toDomainEntity(): Form = Form(
    id, type, title, displayName,
    messages?.let { DataModule.gson.fromJson<List<Form.Message>>(it, FormEntityMessagesTypeToken().type) }.orEmpty()
)
