package com.zoho.livechat.android.modules.common.domain.entities

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.zoho.livechat.android.modules.common.ui.utils.CommonUtil
import com.zoho.livechat.android.modules.commonpreferences.data.inmemory.CommonPreferencesInMemoryDataSource

/**
 * A pre-chat form for one app status, as the server answers it: its questions, each a message that
 * the visitor answers in turn. Gson fills it, so any field may be null.
 */
@Keep
data class Form(
    @SerializedName("id") val id: String?,
    @SerializedName("type") val type: Type?,
    @SerializedName("title") val title: String?,
    @SerializedName("display_name") val displayName: String?,
    @SerializedName("messages") val messages: List<Message>?
) {
    enum class Type {
        @SerializedName("conversation")
        Conversation,

        @SerializedName("traditional")
        Traditional
    }

    /**
     * One question of the form.
     */
    @Keep
    data class Message(
        @SerializedName("id") val id: String?,
        @SerializedName("message") val message: String?,
        @SerializedName("meta") val meta: Meta?
    ) {
        /**
         * What the question asks for: the field it fills, whether it may be skipped, and the input
         * card the visitor answers with.
         */
        @Keep
        data class Meta(
            @SerializedName("field_name") val fieldName: String?,
            @SerializedName("skippable") val isSkippable: Boolean?,
            @SerializedName("input_card") val inputCard: InputCard?
        ) {
            @Keep
            data class InputCard(@SerializedName("type") val type: Type?) {
                /**
                 * A card type that the module does not know reads as null.
                 */
                enum class Type {
                    @SerializedName("visitor_name")
                    VisitorName,

                    @SerializedName("visitor_email")
                    VisitorEmail,

                    @SerializedName("visitor_phone")
                    VisitorPhone,

                    @SerializedName("campaign")
                    Campaign;

                    companion object {
                        /** The type's wire name, the one its SerializedName gives. */
                        fun getValue(type: Type): String =
                            Type::class.java.getField(type.name).getAnnotation(SerializedName::class.java).value
                    }
                }
            }
        }

        /** Whether the question asks for the department. */
        val isDepartmentField: Boolean
            get() = meta?.fieldName == DEPARTMENT_FIELD_NAME

        companion object {
            const val DEPARTMENT_FIELD_NAME = "department"

            /**
             * True when the message asks for the department and the chat can go to one department
             * only: the single one that its attributes name, or else the channel's only chat
             * department.
             */
            fun hasOnlySingleDepartment(formMessage: Message?, chatId: String?): Boolean {
                if (formMessage?.isDepartmentField != true) return false
                val chatDepartments = chatId?.let { CommonPreferencesInMemoryDataSource.instance.conversationAttributesList[it]?.departments }
                return (chatDepartments.takeUnless { it.isNullOrEmpty() } ?: CommonUtil.getChannel()?.chatDepartments)?.size == 1
            }
        }
    }

    companion object {
        /**
         * True when the form asks for nothing but the department, and that question needs no
         * answer: the chat can go to one department only, or it is a triggered chat, which its
         * trigger routes.
         */
        fun hasOnlySingleDepartment(form: Form?, isTriggered: Boolean, chatId: String?): Boolean {
            val messages = form?.messages.orEmpty()
            return messages.isNotEmpty() && messages.all {
                (isTriggered && it.isDepartmentField) || Message.hasOnlySingleDepartment(it, chatId)
            }
        }
    }
}
