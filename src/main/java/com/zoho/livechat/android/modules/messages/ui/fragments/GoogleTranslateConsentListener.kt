package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.DialogInterface
import com.zoho.livechat.android.modules.common.DataModule

/** The preferences that keep the visitor's answer to the translation notice. */
internal const val GOOGLE_TRANSLATE_CONSENT = "google_translate_consent"
internal const val GOOGLE_TRANSLATE_LANGUAGE = "google_translate_language"

/**
 * The translation notice's accept (or, when no answer is asked, okay) button: an accepted notice
 * keeps the consent and the language that the chat is translated to.
 */
internal class GoogleTranslateConsentListener(
    private val isAcceptRequired: Boolean,
    private val fragment: ChatFragment,
    private val language: String?
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // When no answer is required, the okay button stores nothing and the earlier answer stays.
        if (isAcceptRequired) {
            // Both keys go in one edit, so they are stored together; apply updates the preferences
            // in memory at once and writes to disk later.
            DataModule.getSharedPreferences().edit()
                .putBoolean(GOOGLE_TRANSLATE_CONSENT, true)
                .putString(GOOGLE_TRANSLATE_LANGUAGE, language)
                .apply()
        }
        dialog?.dismiss()
        // The list is refreshed whether or not anything was stored.
        fragment.refreshChatList()
    }
}

/** The translation notice's decline button: the visitor's messages are not to be translated. */
internal class ConsentDeclineListener(private val fragment: ChatFragment, private val language: String?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The language is kept with a declined consent as well.
        DataModule.getSharedPreferences().edit()
            .putBoolean(GOOGLE_TRANSLATE_CONSENT, false)
            .putString(GOOGLE_TRANSLATE_LANGUAGE, language)
            .apply()
        dialog?.dismiss()
        fragment.refreshChatList()
    }
}
