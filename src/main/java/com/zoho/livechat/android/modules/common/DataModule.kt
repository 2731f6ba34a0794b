package com.zoho.livechat.android.modules.common

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.zoho.livechat.android.provider.MobilistenInitProvider
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The module's shared pieces: its Gson, its preferences and the Retrofit instance on the server's
 * base URL, a setting that init stores under [BASE_URL].
 */
object DataModule {
    const val PREFERENCES_NAME = "siq_session"
    const val BASE_URL = "base_url"

    val gson: Gson = JsonParsingModule.gson

    private var retrofit: Retrofit? = null

    /**
     * Built again when the base URL setting changes.
     */
    val retrofitInstance: Retrofit
        @Synchronized get() {
            val baseUrl = getSharedPreferences().getString(BASE_URL, null)!!.toHttpUrl()
            return retrofit?.takeIf { it.baseUrl() == baseUrl } ?: Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .also { retrofit = it }
        }

    fun getSharedPreferences(): SharedPreferences =
        MobilistenInitProvider.application().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
}
