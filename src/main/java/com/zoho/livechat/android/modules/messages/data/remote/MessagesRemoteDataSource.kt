/*
 * Wraps each message call of the server so that it returns a SalesIQResponse rather than throwing.
 * Every public method passes its Retrofit call to call, which runs safeApiCall with the shared
 * Gson and rethrows only a cancellation. uploadFile is the one multipart call: the request goes as
 * a JSON part and the file as a streamed part that reports progress through the caller's callback
 * while OkHttp writes it.
 */
package com.zoho.livechat.android.modules.messages.data.remote

import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.safeApiCall
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse
import com.zoho.livechat.android.modules.messages.data.remote.requests.ContextMessageRequest
import com.zoho.livechat.android.modules.messages.data.remote.requests.MessageRequest
import com.zoho.livechat.android.modules.messages.data.remote.responses.ContextMessageResponse
import com.zoho.livechat.android.modules.messages.data.remote.responses.MessageResponse
import com.zoho.livechat.android.modules.messages.data.remote.services.MessagesApiService
import java.io.File
import kotlin.coroutines.cancellation.CancellationException
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import okio.BufferedSink
import okio.source
import retrofit2.Response

/**
 * The server's message calls. A call that is cancelled throws, so that its coroutine ends as
 * cancelled; any other failure is in the response.
 */
class MessagesRemoteDataSource {

    /**
     * A getter, so each read creates the service anew from whatever retrofitInstance DataModule
     * holds at that moment.
     */
    private val messagesApiService: MessagesApiService
        get() = DataModule.retrofitInstance.create(MessagesApiService::class.java)

    /** Sends a message; with [retry], one that may have reached the server already, which keeps one. */
    suspend fun sendMessage(
        screenName: String,
        conversationId: String,
        request: MessageRequest,
        retry: Boolean
    ): SalesIQResponse<MessageResponse> = call {
        // Both endpoints take the same body; retry only picks the retry path.
        if (retry) messagesApiService.retryMessage(screenName, conversationId, request)
        else messagesApiService.sendMessage(screenName, conversationId, request)
    }

    /** Uploads a file with its message, telling how much of it has been sent, in percent. */
    suspend fun uploadFile(
        screenName: String,
        conversationId: String,
        request: MessageRequest,
        file: File,
        fileName: String?,
        contentType: String?,
        onProgress: (Int) -> Unit
    ): SalesIQResponse<MessageResponse> = call {
        // The data part is the request serialized with DataModule.gson. The file part is named
        // "file" and falls back to the file's own name. A null or unparsable contentType leaves
        // the part with no media type.
        messagesApiService.uploadFile(
            screenName,
            conversationId,
            DataModule.gson.toJson(request).toRequestBody("application/json".toMediaTypeOrNull()),
            MultipartBody.Part.createFormData(
                "file",
                fileName ?: file.name,
                ProgressRequestBody(file, contentType?.toMediaTypeOrNull(), onProgress)
            )
        )
    }

    suspend fun getMessages(
        screenName: String,
        conversationId: String,
        fromTime: Long?,
        toTime: Long?,
        modifiedSince: Long?,
        limit: Int?
    ): SalesIQResponse<List<MessageResponse>> = call {
        // Retrofit leaves out null query values, so any of the four filters can be left unset.
        messagesApiService.getMessages(screenName, conversationId, fromTime, toTime, modifiedSince, limit)
    }

    suspend fun editMessage(
        screenName: String,
        conversationId: String,
        messageUId: String,
        visitorWmsId: String?,
        content: String
    ): SalesIQResponse<MessageResponse> = call {
        // The body carries only the visitor's messaging id and the new text.
        messagesApiService.editMessage(screenName, conversationId, messageUId, MessageRequest(visitorWmsId, message = content))
    }

    suspend fun deleteMessage(
        screenName: String,
        conversationId: String,
        messageUId: String,
        visitorWmsId: String?
    ): SalesIQResponse<MessageResponse> = call {
        // The visitor's messaging id goes as a query value, since this DELETE sends no body.
        messagesApiService.deleteMessage(screenName, conversationId, messageUId, visitorWmsId)
    }

    suspend fun readMessage(
        screenName: String,
        conversationId: String,
        messageUId: String,
        visitorWmsId: String?
    ): SalesIQResponse<JsonObject> = call {
        // The body holds only the visitor's messaging id.
        messagesApiService.readMessage(screenName, conversationId, messageUId, MessageRequest(visitorWmsId))
    }

    suspend fun sendContextMessage(
        screenName: String,
        appId: String,
        request: ContextMessageRequest
    ): SalesIQResponse<ContextMessageResponse> = call {
        messagesApiService.sendContextMessage(screenName, appId, request)
    }

    /**
     * safeApiCall keeps the failure's cause. A CancellationException found there is rethrown as
     * itself, so the coroutine ends as cancelled instead of returning a failed response.
     */
    private suspend fun <T> call(apiCall: suspend () -> Response<SalesIQRestResponse<T>>): SalesIQResponse<T> =
        safeApiCall(DataModule.gson, apiCall).also { response ->
            (response.error?.cause as? CancellationException)?.let { throw it }
        }

    /** A file's body that tells, as it is written, how much of it has gone, in percent. */
    private class ProgressRequestBody(
        private val file: File,
        private val contentType: MediaType?,
        private val onProgress: (Int) -> Unit
    ) : RequestBody() {
        override fun contentType(): MediaType? = contentType

        /**
         * Sets the part's Content-Length and is the denominator of the progress percentage.
         */
        override fun contentLength(): Long = file.length()

        override fun writeTo(sink: BufferedSink) {
            // Read once before streaming, so the percentages are taken against the size at the
            // start.
            val length = contentLength()
            var written = 0L
            file.source().use { source ->
                val buffer = Buffer()
                while (true) {
                    // Reads at most SEGMENT_SIZE bytes. The write below moves exactly those bytes
                    // out, so the buffer is empty before the next read.
                    val read = source.read(buffer, SEGMENT_SIZE)
                    if (read == -1L) break
                    sink.write(buffer, read)
                    written += read
                    // Multiplies before dividing, in Long. For a 20000-byte file this reports 40,
                    // then 81, then 100. A zero length reports 100 instead of dividing by zero,
                    // and an empty file reports nothing.
                    onProgress(if (length > 0) (written * 100 / length).toInt() else 100)
                }
            }
        }

        companion object {
            /**
             * Bytes per read, so progress is reported at most once every 8 KiB.
             */
            private const val SEGMENT_SIZE = 8192L
        }
    }
}
