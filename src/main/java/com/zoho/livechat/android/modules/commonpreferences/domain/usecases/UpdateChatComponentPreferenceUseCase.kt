/*
 * Stores a chat component's visibility as a boolean preference.
 */
package com.zoho.livechat.android.modules.commonpreferences.domain.usecases

import com.zoho.commons.ChatComponent
import com.zoho.livechat.android.modules.commonpreferences.data.repositories.CommonPreferencesRepository

/**
 * Stores whether the app shows a part of the chat.
 */
class UpdateChatComponentPreferenceUseCase(private val commonPreferencesRepository: CommonPreferencesRepository) {
    /**
     * The key adds the enum constant's name to a fixed prefix, so renaming a constant changes
     * which key it uses.
     */
    operator fun invoke(component: ChatComponent, visible: Boolean) =
        commonPreferencesRepository.putBoolean("chat_component_${component.name}", visible)
}
