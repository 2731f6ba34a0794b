package com.zoho.livechat.android.modules.brand.data.repositories.mappers;

import com.google.gson.reflect.TypeToken;
import com.zoho.livechat.android.modules.common.domain.entities.Form;

import java.util.List;

/**
 * TypeToken subclass that keeps the generic List<Form.Message> type for Gson
 * deserialization.
 */
public final class FormResponseMessagesTypeToken extends TypeToken<List<? extends Form.Message>> {
}
