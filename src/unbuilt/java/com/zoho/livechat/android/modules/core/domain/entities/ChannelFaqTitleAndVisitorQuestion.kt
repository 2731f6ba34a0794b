/*
 * Models the JSON for a chat channel's settings so that Gson can read it by reflection, with each
 * class mapping JSON keys to fields through SerializedName. Every field is nullable because Gson
 * leaves a field null when its key is absent, instead of using a Kotlin default or a null check.
 * Keep stops R8 or ProGuard from removing or renaming these classes and fields, which would break
 * that reflective mapping. The types nest only for grouping: none of the parent classes holds a
 * field of a nested type, so each model is parsed on its own.
 */
package com.zoho.livechat.android.modules.core.domain.entities

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

// Channel settings read by Gson, with its nested resource, FAQ, test device and
// visitor question models.
@Keep
class Channel(
    @SerializedName("enabled")
    private val enabled: Boolean?,

    @SerializedName("language")
    private val language: String?
) {

    /**
     * The class is nested rather than inner, so Gson can build it without an enclosing Channel.
     * Its code field is private and has no getter, so only this class can read the parsed value.
     */
    @Keep
    class Resources(
        @SerializedName("code")
        private val code: String?
    ) {

        /**
         * Faq holds only its enabled flag. CustomTitle and DefaultLanguage are declared inside it
         * but are not fields of it, so parsing a Faq never fills them; each must be read from JSON
         * separately.
         */
        @Keep
        class Faq(
            @SerializedName("enabled")
            private val enabled: Boolean?
        ) {

            // FAQ title keyed by language code.
            @Keep
            data class CustomTitle(
                @SerializedName("ar")
                val ar: String?,
                @SerializedName("bg")
                val bg: String?,
                @SerializedName("bn")
                val bn: String?,
                @SerializedName("ca")
                val ca: String?,
                @SerializedName("cs")
                val cs: String?,
                @SerializedName("da")
                val da: String?,
                @SerializedName("de")
                val de: String?,
                @SerializedName("el")
                val el: String?,
                @SerializedName("en")
                val en: String?,
                @SerializedName("es")
                val es: String?,
                @SerializedName("fa_IR")
                val faIR: String?,
                @SerializedName("fi")
                val fi: String?,
                @SerializedName("fil")
                val fil: String?,
                @SerializedName("fr")
                val fr: String?,
                @SerializedName("ga")
                val ga: String?,
                @SerializedName("gu")
                val gu: String?,
                @SerializedName("he")
                val he: String?,
                @SerializedName("hi")
                val hi: String?,
                @SerializedName("hr")
                val hr: String?,
                @SerializedName("hu")
                val hu: String?,
                @SerializedName("hy")
                val hy: String?,
                @SerializedName("id")
                val id: String?,
                @SerializedName("it")
                val it: String?,
                @SerializedName("iw")
                val iw: String?,
                @SerializedName("ja")
                val ja: String?,
                @SerializedName("ka")
                val ka: String?,
                @SerializedName("kk")
                val kk: String?,
                @SerializedName("kn")
                val kn: String?,
                @SerializedName("ko")
                val ko: String?,
                @SerializedName("ml")
                val ml: String?,
                @SerializedName("mr")
                val mr: String?,
                @SerializedName("nb")
                val nb: String?,
                @SerializedName("nl")
                val nl: String?,
                @SerializedName("or")
                val or: String?,
                @SerializedName("pa")
                val pa: String?,
                @SerializedName("pl")
                val pl: String?,
                @SerializedName("pt")
                val pt: String?,
                @SerializedName("pt_br")
                val ptBr: String?,
                @SerializedName("ro")
                val ro: String?,
                @SerializedName("ru")
                val ru: String?,
                @SerializedName("sk")
                val sk: String?,
                @SerializedName("sl")
                val sl: String?,
                @SerializedName("sv")
                val sv: String?,
                @SerializedName("ta")
                val ta: String?,
                @SerializedName("te")
                val te: String?,
                @SerializedName("th")
                val th: String?,
                @SerializedName("tr")
                val tr: String?,
                @SerializedName("uk")
                val uk: String?,
                @SerializedName("uz")
                val uz: String?,
                @SerializedName("vi")
                val vi: String?,
                @SerializedName("zh")
                val zh: String?,
                @SerializedName("zh_tw")
                val zhTw: String?
            )

            /**
             * Both keys are optional. For example, parsing {"code":"en"} gives code "en" and
             * enabled null, so callers must treat null as different from false. As a data class,
             * two instances are equal when both code and enabled match.
             */
            @Keep
            data class DefaultLanguage(
                @SerializedName("code")
                val code: String?,
                @SerializedName("enabled")
                val enabled: Boolean?
            )
        }
    }

    /**
     * The element type is Any, so Gson uses its generic forms for each entry: a JSON object
     * becomes a map, a number becomes a Double and a string stays a String. Callers must check
     * each element's type before using it.
     */
    @Keep
    data class TestDevices(
        @SerializedName("production")
        val production: List<Any>?
    )

    /**
     * The snake_case JSON keys default_text and place_holder map to the camelCase fields here. If
     * mandatory is missing it stays null rather than false, so callers must choose how to treat an
     * unset value.
     */
    @Keep
    data class VisitorQuestion(
        @SerializedName("default_text")
        val defaultText: String?,
        @SerializedName("mandatory")
        val mandatory: Boolean?,
        @SerializedName("place_holder")
        val placeHolder: String?
    )
}
