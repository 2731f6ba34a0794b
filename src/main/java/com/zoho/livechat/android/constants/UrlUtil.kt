package com.zoho.livechat.android.constants

import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.commonpreferences.data.local.CommonPreferencesLocalDataSource
import com.zoho.livechat.android.provider.MobilistenInitProvider

/**
 * The server's addresses that the module loads pictures from.
 */
object UrlUtil {

    /** The picture of the operator (or bot) with this id or image key, on the server that the SDK uses. */
    @JvmStatic
    fun getOperatorImageUrl(id: String?, isBot: Boolean): String {
        // The stored base URL must end in '/', as the path is appended directly; an unset one
        // leaves an empty prefix.
        val baseUrl = DataModule.getSharedPreferences().getString(DataModule.BASE_URL, null).orEmpty()
        val screenName = CommonPreferencesLocalDataSource(MobilistenInitProvider.application()).screenName
        // E.g. a bot with id 7: {base}visitor/v2/{screen name}/bots/7/photo.
        return "${baseUrl}visitor/v2/$screenName/${if (isBot) "bots" else "operators"}/$id/photo"
    }
}
