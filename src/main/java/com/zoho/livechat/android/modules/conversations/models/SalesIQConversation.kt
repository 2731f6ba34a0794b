/*
 * Models a visitor's conversation as an abstract base that holds the fields common to chats and
 * calls, with two concrete subclasses, Chat and Call. Each subclass takes underscore-prefixed
 * constructor values, forwards the shared ones to the base, and keeps every one as its own
 * @Transient property. Gson skips transient fields, so the JSON from toString carries the base
 * fields once plus each subclass's non-transient extras, and leaves out _customConversationId and
 * _media. Equality and hashing are hand-written over the subclass's own properties, and Media
 * describes the call or media session attached to either kind.
 */
package com.zoho.livechat.android.modules.conversations.models

import androidx.annotation.Keep
import com.zoho.livechat.android.modules.common.JsonParsingModule

/**
 * Base class with no equals or hashCode of its own. Its non-transient fields are the ones Gson
 * writes out for every subclass.
 */
abstract class SalesIQConversation(
    val id: String?,
    val question: String?,
    val attenderId: String?,
    val attenderName: String?,
    val attenderEmail: String?,
    val departmentName: String?,
    val feedback: String?,
    val rating: String?,
    val queuePosition: Int
) {
    /**
     * Chat conversation. Beyond the shared fields, it adds a bot flag, a status, an unread count
     * and the last message, and it also keeps a custom id and media data that the base does not
     * hold.
     */
    class Chat(
        @Transient val _id: String?,
        @Transient val _customConversationId: String?,
        @Transient val _question: String?,
        @Transient val _attenderId: String?,
        @Transient val _attenderName: String?,
        @Transient val _attenderEmail: String?,
        @Transient val _departmentName: String?,
        val isBotAttender: Boolean,
        val status: Status?,
        @Transient val _feedback: String?,
        @Transient val _rating: String?,
        val unreadCount: Int,
        @Transient val _queuePosition: Int,
        val lastSalesIQMessage: SalesIQMessage?,
        @Transient val _media: Media?
    ) : SalesIQConversation(
        id = _id,
        question = _question,
        attenderId = _attenderId,
        attenderName = _attenderName,
        attenderEmail = _attenderEmail,
        departmentName = _departmentName,
        feedback = _feedback,
        rating = _rating,
        queuePosition = _queuePosition
    ) {
        /**
         * Chat lifecycle states. TRIGGERED and PROACTIVE exist only here and are not in
         * Call.Status.
         */
        enum class Status {
            WAITING,
            CONNECTED,
            MISSED,
            CLOSED,
            TRIGGERED,
            PROACTIVE
        }

        /**
         * Data class, so its generated equals and hashCode include _senderId. Because _senderId is
         * transient, Gson leaves it out of the JSON.
         */
        data class SalesIQMessage(
            val sender: String?,
            val text: String?,
            val type: String?,
            @Transient val _senderId: String?,
            val time: Long?,
            val isRead: Boolean,
            val sentByVisitor: Boolean,
            val file: SalesIQFile?,
            val status: Status?
        ) {
            data class SalesIQFile(
                val name: String?,
                val contentType: String?,
                val comment: String?,
                val size: Long?
            )

            /**
             * Delivery state of a single message. It is separate from the conversation-level
             * Chat.Status.
             */
            enum class Status {
                Sending,
                Uploading,
                Sent,
                Failure
            }
        }

        /**
         * Compares every constructor property, including _customConversationId and _media, which
         * the base class does not store. The base fields need no separate check because they hold
         * the same values as the underscore properties.
         */
        override fun equals(other: Any?): Boolean {
            return this === other || (other is Chat
                    && _id == other._id
                    && _customConversationId == other._customConversationId
                    && _question == other._question
                    && _attenderId == other._attenderId
                    && _attenderName == other._attenderName
                    && _attenderEmail == other._attenderEmail
                    && _departmentName == other._departmentName
                    && isBotAttender == other.isBotAttender
                    && status == other.status
                    && _feedback == other._feedback
                    && _rating == other._rating
                    && unreadCount == other.unreadCount
                    && _queuePosition == other._queuePosition
                    && lastSalesIQMessage == other.lastSalesIQMessage
                    && _media == other._media)
        }

        /**
         * Each step adds a field's hash and then multiplies by 31. The final _media term is added
         * without a multiply, and Int overflow wraps silently. Example: with every field null,
         * false or zero except unreadCount = 2, the hash stays 0 until 31*2 = 62. The queue step
         * gives 1922, the message step gives 59582, and a null media adds 0.
         */
        override fun hashCode(): Int {
            var hash = 0
            hash = 31 * (hash + (_id?.hashCode() ?: 0))
            hash = 31 * (hash + (_customConversationId?.hashCode() ?: 0))
            hash = 31 * (hash + (_question?.hashCode() ?: 0))
            hash = 31 * (hash + (_attenderId?.hashCode() ?: 0))
            hash = 31 * (hash + (_attenderName?.hashCode() ?: 0))
            hash = 31 * (hash + (_attenderEmail?.hashCode() ?: 0))
            hash = 31 * (hash + (_departmentName?.hashCode() ?: 0))
            hash = 31 * (hash + (if (isBotAttender) 1 else 0))
            hash = 31 * (hash + (status?.hashCode() ?: 0))
            hash = 31 * (hash + (_feedback?.hashCode() ?: 0))
            hash = 31 * (hash + (_rating?.hashCode() ?: 0))
            hash = 31 * (hash + unreadCount)
            hash = 31 * (hash + _queuePosition)
            hash = 31 * (hash + (lastSalesIQMessage?.hashCode() ?: 0))
            hash += (_media?.hashCode() ?: 0)
            return hash
        }

        /**
         * Serializes to JSON with the shared Gson instance. If Gson throws, the catch yields null
         * and the elvis operator falls back to Any.toString, which is built from the class name
         * and the overridden hashCode.
         */
        override fun toString(): String {
            return try {
                JsonParsingModule.gson.toJson(this)
            } catch (e: Throwable) {
                null
            } ?: super.toString()
        }
    }

    /**
     * Call conversation. It follows the same pattern as Chat but has no bot flag, unread count or
     * last message.
     */
    class Call(
        @Transient val _id: String?,
        @Transient val _customConversationId: String?,
        @Transient val _question: String?,
        @Transient val _attenderId: String?,
        @Transient val _attenderName: String?,
        @Transient val _attenderEmail: String?,
        @Transient val _departmentName: String?,
        val status: Status?,
        @Transient val _feedback: String?,
        @Transient val _rating: String?,
        @Transient val _queuePosition: Int,
        @Transient val _media: Media?
    ) : SalesIQConversation(
        id = _id,
        question = _question,
        attenderId = _attenderId,
        attenderName = _attenderName,
        attenderEmail = _attenderEmail,
        departmentName = _departmentName,
        feedback = _feedback,
        rating = _rating,
        queuePosition = _queuePosition
    ) {
        /**
         * A narrower set of states than Chat.Status. There are no TRIGGERED or PROACTIVE values
         * here.
         */
        enum class Status {
            WAITING,
            CONNECTED,
            MISSED,
            CLOSED
        }

        /**
         * Compares every constructor property, including _customConversationId and _media.
         */
        override fun equals(other: Any?): Boolean {
            return this === other || (other is Call
                    && _id == other._id
                    && _customConversationId == other._customConversationId
                    && _question == other._question
                    && _attenderId == other._attenderId
                    && _attenderName == other._attenderName
                    && _attenderEmail == other._attenderEmail
                    && _departmentName == other._departmentName
                    && status == other.status
                    && _feedback == other._feedback
                    && _rating == other._rating
                    && _queuePosition == other._queuePosition
                    && _media == other._media)
        }

        /**
         * Uses the same add-then-multiply-by-31 scheme as Chat.hashCode. The final _media term is
         * added without a multiply.
         */
        override fun hashCode(): Int {
            var hash = 0
            hash = 31 * (hash + (_id?.hashCode() ?: 0))
            hash = 31 * (hash + (_customConversationId?.hashCode() ?: 0))
            hash = 31 * (hash + (_question?.hashCode() ?: 0))
            hash = 31 * (hash + (_attenderId?.hashCode() ?: 0))
            hash = 31 * (hash + (_attenderName?.hashCode() ?: 0))
            hash = 31 * (hash + (_attenderEmail?.hashCode() ?: 0))
            hash = 31 * (hash + (_departmentName?.hashCode() ?: 0))
            hash = 31 * (hash + (status?.hashCode() ?: 0))
            hash = 31 * (hash + (_feedback?.hashCode() ?: 0))
            hash = 31 * (hash + (_rating?.hashCode() ?: 0))
            hash = 31 * (hash + _queuePosition)
            hash += (_media?.hashCode() ?: 0)
            return hash
        }

        /**
         * Unlike Chat.toString, any exception thrown by Gson propagates to the caller.
         */
        override fun toString(): String {
            return JsonParsingModule.gson.toJson(this)
        }
    }

    /**
     * Data class, so its equality and hash come from all nine properties. This is what the _media
     * comparisons in Chat and Call rely on.
     */
    @Keep
    data class Media(
        val id: String?,
        val endTime: Long?,
        val initiatedBy: UserType?,
        val pickupTime: Long?,
        val connectedTime: Long?,
        val status: Status?,
        val endedBy: UserType?,
        val type: String?,
        val createdTime: Long?
    ) {
        /**
         * Identifies which side started or ended the media session.
         */
        enum class UserType {
            VISITOR,
            OPERATOR
        }

        /**
         * States of the media session itself. They are independent of the Chat and Call status
         * values.
         */
        enum class Status {
            ENDED,
            MISSED,
            CANCELLED,
            CONNECTED,
            INVITED,
            INITIATED,
            ACCEPTED
        }
    }
}
