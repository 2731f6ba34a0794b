/*
 * Each call is handed to the messenger at once as a Pending, whose Result fills in a Reply, and
 * await idles the main looper until that Reply is set. Because call is send then await, a caller
 * can keep several sends open and await them later.
 */
package com.velrolin

import android.os.Looper
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Shadows.shadowOf

/**
 * The Dart side of a plugin's channel: sends calls and waits for their replies, running the main
 * looper meanwhile, as the engine would.
 */
class DartSide(private val messenger: DartMessenger, private val channel: String) {

    /**
     * A success keeps only the value; an error or notImplemented keeps a null value and prints its
     * code and message instead.
     */
    data class Reply(val value: Any?, val errorCode: String? = null, val errorMessage: String? = null) {
        override fun toString() = if (errorCode != null) "error $errorCode: $errorMessage" else "$value"
    }

    /** A call sent and not yet answered. */
    inner class Pending(method: String, arguments: Any?) {
        private var reply: Reply? = null
        private val result = object : MethodChannel.Result {
            override fun success(result: Any?) { reply = Reply(result) }
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { reply = Reply(null, errorCode, errorMessage) }
            override fun notImplemented() { reply = Reply(null, "notImplemented") }
        }

        init {
            check(messenger.handleMessageFromDart(channel, MethodCall(method, arguments), result)) { "$channel has no handler" }
        }

        /**
         * Polls for up to 10 seconds, idling the main looper so that replies posted to it run,
         * then throws "no reply".
         */
        fun await(): Reply {
            val deadline = System.currentTimeMillis() + 10_000
            while (reply == null) {
                check(System.currentTimeMillis() < deadline) { "no reply" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(5)
            }
            return reply!!
        }
    }

    fun send(method: String, arguments: Any? = null) = Pending(method, arguments)

    fun call(method: String, arguments: Any? = null) = send(method, arguments).await()
}
