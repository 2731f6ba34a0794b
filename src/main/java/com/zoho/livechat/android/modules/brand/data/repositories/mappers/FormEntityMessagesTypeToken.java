/*
 * Gson type token that keeps the generic List<? extends Form.Message> type available at runtime
 * for parsing.
 */
package com.zoho.livechat.android.modules.brand.data.repositories.mappers;

import com.google.gson.reflect.TypeToken;
import com.zoho.livechat.android.modules.common.domain.entities.Form;

import java.util.List;

public final class FormEntityMessagesTypeToken extends TypeToken<List<? extends Form.Message>> {
}
