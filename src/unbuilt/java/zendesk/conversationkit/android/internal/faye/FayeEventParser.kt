/*
 * Turns realtime JSON events into FayeEvent values, and also acts as a general Serializer backed
 * by the same Json instance. parseEvent decodes the whole object once into a WsFayeMessageDto and
 * hands its type string to a chain of private parsers. Each parser returns null unless the type
 * equals its own literal and the fields it needs are present, so the first non-null result wins.
 * Only the user merge case decodes again, from the raw object's data field. Decoding failures
 * become null, so callers see unknown, malformed and incomplete events the same way.
 */
package zendesk.conversationkit.android.internal.faye

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.serializer
import zendesk.conversationkit.android.internal.rest.model.UserMergeDataDTO
import zendesk.conversationkit.android.model.UserMerge
import zendesk.storage.android.Serializer

/**
 * Parses realtime events
 */
@Suppress("TooGenericExceptionCaught", "UNCHECKED_CAST")
internal class FayeEventParser(private val json: Json) : Serializer {

    override fun <T> deserialize(type: Class<T>, payload: String): T? =
        try {
            // Finds a serializer for the runtime class in the module and decodes with it; any
            // exception, from either the lookup or the decoding, returns null.
            json.decodeFromString(json.serializersModule.serializer(type) as KSerializer<T>, payload)
        } catch (e: Exception) {
            null
        }

    fun parseEvent(event: JsonObject): FayeEvent? {
        return try {
            // A required DTO field that is absent or of the wrong type throws
            // SerializationException, which the catch below handles.
            val dto = json.decodeFromString(WsFayeMessageDto.serializer(), event.toString())
            val type = dto.type
            val conversationId = dto.conversation.id

            (
                parseMessage(type, dto, conversationId)
                    ?: parseActivity(type, dto, conversationId)
                    ?: parseConversationAdded(type, conversationId)
                    ?: parseConversationRemoved(type, conversationId)
                    ?: parseConversationUpdated(type, dto, conversationId)
                    ?: parseUserMerge(type, event)
                )
        } catch (_: SerializationException) {
            // Only SerializationException becomes null here; any other exception reaches the
            // caller.
            null
        }
    }

    private fun parseUserMerge(type: String, event: JsonObject): FayeEvent.UserMergeReceived? {
        if (type != "user:merge") return null

        // A data field that fails to decode is caught here, so a bad merge payload yields null
        // instead of aborting the whole parse.
        val data = try {
            event["data"]?.jsonObject?.let {
                json.decodeFromString(UserMergeDataDTO.serializer(), it.toString())
            }
        } catch (_: SerializationException) {
            null
        }

        // An absent data field also ends here as null, so no event is produced.
        return data?.let {
            FayeEvent.UserMergeReceived(
                UserMerge(
                    id = it.survivingAppUser.id,
                    userId = it.survivingAppUser.userId,
                    reason = it.reason
                )
            )
        }
    }

    private fun parseConversationUpdated(
        type: String,
        dto: WsFayeMessageDto,
        conversationId: String?
    ): FayeEvent.ConversationUpdated? {
        if (type != "conversation:update") return null
        // Both the id and the status must be present; the metadata may be null and is passed
        // through unchanged.
        return conversationId?.let { id ->
            dto.conversation.status?.let { status ->
                FayeEvent.ConversationUpdated(id, status, dto.conversation.metadata)
            }
        }
    }

    private fun parseConversationRemoved(
        type: String,
        conversationId: String?
    ): FayeEvent.ConversationRemoved? {
        if (type != "conversation:removed") return null
        return conversationId?.let { id -> FayeEvent.ConversationRemoved(id) }
    }

    private fun parseConversationAdded(
        type: String,
        conversationId: String?
    ): FayeEvent.ConversationAdded? {
        if (type != "conversation:added") return null
        return conversationId?.let { id -> FayeEvent.ConversationAdded(id) }
    }

    private fun parseActivity(
        type: String,
        dto: WsFayeMessageDto,
        conversationId: String?
    ): FayeEvent.ActivityReceived? {
        if (type != "activity") return null
        // The event needs both an activity and an id; the whole conversation DTO is attached to it
        // as well.
        return dto.activity?.let { activity ->
            conversationId?.let { id ->
                FayeEvent.ActivityReceived(
                    conversationId = id,
                    activity = activity,
                    conversation = dto.conversation
                )
            }
        }
    }

    private fun parseMessage(
        type: String,
        dto: WsFayeMessageDto,
        conversationId: String?
    ): FayeEvent.MessageReceived? {
        if (type != "message") return null
        // Returns null when either the message or the conversation id is missing, even though the
        // type matched.
        return dto.message?.let { message ->
            conversationId?.let { id -> FayeEvent.MessageReceived(id, message) }
        }
    }

    /**
     * Unlike deserialize, this has no catch, so a class without a serializer makes it throw to the
     * caller.
     */
    override fun <T> serialize(type: Class<T>, payload: T?): String =
        json.encodeToString(json.serializersModule.serializer(type) as KSerializer<T?>, payload)
}
