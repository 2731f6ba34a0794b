/*
 * Maps a channel's settings JSON onto nested Kotlin data classes that Gson fills by reflection,
 * with each @SerializedName giving the JSON key a property is read from. Channel holds the
 * resource and recording blocks and two flat values, while the article settings and their
 * per-language titles nest inside Resources. Every property is nullable, so a key missing from the
 * JSON leaves null instead of failing the parse, and callers must treat null as "not sent".
 * Channel's own four properties are private, so only code inside Channel can read them, and all
 * properties are vals that are set once by parsing and then only read.
 */
package com.zoho.livechat.android.modules.core.domain.entities

import androidx.annotation.Keep
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

// Gson model of a channel's settings: recording, resource and resources, including the article
// settings and the localized custom titles.
@Keep
data class Channel(
    @SerializedName("appname")
    private val appName: String? = null,
    @SerializedName("resource")
    private val resource: Resource? = null,
    @SerializedName("recording")
    private val recording: Recording? = null,
    @SerializedName("enabled")
    private val enabled: Boolean?  = null
) {

    /**
     * The faq field points at Resources.Faq, which this piece does not declare; the merged
     * Channel declares it.
     */
    @Keep
    data class Resources(
        @SerializedName("app_name")
        val appName: String? = null,
        @SerializedName("article")
        val article: Article? = null,
        @SerializedName("code")
        val code: String? = null,
        @SerializedName("faq")
        val faq: Faq? = null
    ) {

        /**
         * Settings for the article view. Every flag is a nullable Boolean, so false and absent
         * differ: a check such as enabled == true treats a missing key as off. sortType stays a
         * raw string, so any value the server sends is kept as is and the reader must interpret
         * it.
         */
        @Keep
        data class Article(
            @SerializedName("allow_likes")
            val allowLikes: Boolean? = null,
            @SerializedName("categorial_view")
            val categorialView: Boolean? = null,
            @SerializedName("custom_title")
            val customTitle: CustomTitle? = null,
            @SerializedName("default_language")
            val defaultLanguage: DefaultLanguage? = null,
            @SerializedName("enabled")
            val enabled: Boolean? = null,
            @SerializedName("merge_department")
            val mergeDepartment: Boolean? = null,
            @SerializedName("show_creator_image")
            val showCreatorImage: Boolean? = null,
            @SerializedName("sort_type")
            val sortType: String? = null
        ) {

            /**
             * One nullable title per language, keyed by the code the JSON uses; for example
             * "pt_br" fills ptBr and "fa_IR" fills faIR. Close codes such as "he" and "iw", "pt"
             * and "pt_br", or "zh" and "zh_tw" are separate fields, and nothing here falls back
             * from one to another, so choosing a title for a locale and handling null are left to
             * the caller.
             */
            @Keep
            data class CustomTitle(
                @SerializedName("ar")
                val ar: String? = null,
                @SerializedName("bg")
                val bg: String? = null,
                @SerializedName("bn")
                val bn: String? = null,
                @SerializedName("ca")
                val ca: String? = null,
                @SerializedName("cs")
                val cs: String? = null,
                @SerializedName("da")
                val da: String? = null,
                @SerializedName("de")
                val de: String? = null,
                @SerializedName("el")
                val el: String? = null,
                @SerializedName("en")
                val en: String? = null,
                @SerializedName("es")
                val es: String? = null,
                @SerializedName("fa_IR")
                val faIR: String? = null,
                @SerializedName("fi")
                val fi: String? = null,
                @SerializedName("fil")
                val fil: String? = null,
                @SerializedName("fr")
                val fr: String? = null,
                @SerializedName("ga")
                val ga: String? = null,
                @SerializedName("gu")
                val gu: String? = null,
                @SerializedName("he")
                val he: String? = null,
                @SerializedName("hi")
                val hi: String? = null,
                @SerializedName("hr")
                val hr: String? = null,
                @SerializedName("hu")
                val hu: String? = null,
                @SerializedName("hy")
                val hy: String? = null,
                @SerializedName("id")
                val id: String? = null,
                @SerializedName("it")
                val it: String? = null,
                @SerializedName("iw")
                val iw: String? = null,
                @SerializedName("ja")
                val ja: String? = null,
                @SerializedName("ka")
                val ka: String? = null,
                @SerializedName("kk")
                val kk: String? = null,
                @SerializedName("kn")
                val kn: String? = null,
                @SerializedName("ko")
                val ko: String? = null,
                @SerializedName("ml")
                val ml: String? = null,
                @SerializedName("mr")
                val mr: String? = null,
                @SerializedName("nb")
                val nb: String? = null,
                @SerializedName("nl")
                val nl: String? = null,
                @SerializedName("or")
                val or: String? = null,
                @SerializedName("pa")
                val pa: String? = null,
                @SerializedName("pl")
                val pl: String? = null,
                @SerializedName("pt")
                val pt: String? = null,
                @SerializedName("pt_br")
                val ptBr: String? = null,
                @SerializedName("ro")
                val ro: String? = null,
                @SerializedName("ru")
                val ru: String? = null,
                @SerializedName("sk")
                val sk: String? = null,
                @SerializedName("sl")
                val sl: String? = null,
                @SerializedName("sv")
                val sv: String? = null,
                @SerializedName("ta")
                val ta: String? = null,
                @SerializedName("te")
                val te: String? = null,
                @SerializedName("th")
                val th: String? = null,
                @SerializedName("tr")
                val tr: String? = null,
                @SerializedName("uk")
                val uk: String? = null,
                @SerializedName("uz")
                val uz: String? = null,
                @SerializedName("vi")
                val vi: String? = null,
                @SerializedName("zh")
                val zh: String? = null,
                @SerializedName("zh_tw")
                val zhTw: String? = null
            )
        }
    }

    /**
     * departments is kept as a raw JsonElement, so an array, object or primitive all parse without
     * a fixed mapping, and the reader must check its shape before using it.
     */
    @Keep
    data class Resource(
        @SerializedName("departments")
        val departments: JsonElement? = null,
        @SerializedName("use_chat_departments")
        val useChatDepartments: Boolean? = null
    )

    /**
     * Consent texts for recorded calls and screen shares, plus the recording mode. Unlike the
     * other types, its parameters have no defaults, so Kotlin code must pass all three, while Gson
     * still leaves any missing key null.
     */
    @Keep
    data class Recording(
        @SerializedName("call_consent_message")
        val callConsentMessage: String?,
        @SerializedName("screenshare_consent_message")
        val screenshareConsentMessage: String?,
        @SerializedName("type")
        val type: Type?
    ){

        /**
         * Gson matches a JSON string against the SerializedName values below rather than the
         * Kotlin constant names, and a string that matches none of them reads as null.
         */
        enum class Type {
            /**
             * The JSON value do_not_record reads as DoNotRecord, so a constant can be renamed
             * freely, but changing the string breaks parsing of existing payloads.
             */
            @SerializedName("do_not_record")
            DoNotRecord,
            /**
             * Read from the JSON value audio_call.
             */
            @SerializedName("audio_call")
            AudioCall,
            /**
             * Read from the JSON value audio_call_and_screen_share.
             */
            @SerializedName("audio_call_and_screen_share")
            AudioCallAndScreenShare
        }
    }
}
