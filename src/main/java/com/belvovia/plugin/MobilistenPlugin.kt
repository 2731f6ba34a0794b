/*
 * Bridges Flutter's "mobilisten" method channel to the chat SDK. Attaching to the engine stores
 * the Application in the companion and registers this object as the call handler. Attaching to an
 * activity records it and runs MultiTaskRunnable. onMethodCall dispatches each method name to a
 * ZohoSalesIQ call and often hands the Result to a callback object that answers later. The
 * companion keeps the state shared across instances and turns SDK chat objects into maps for Dart;
 * Notification does the same for notification payloads.
 */
package com.belvovia.plugin

import android.app.Activity
import android.app.Application
import com.zoho.livechat.android.VisitorChat
import com.zoho.livechat.android.listeners.InitListener
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.modules.conversations.models.SalesIQConversation
import com.zoho.livechat.android.modules.notifications.sdk.entities.SalesIQNotificationPayload
import com.zoho.salesiqembed.ZohoSalesIQ
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.util.Hashtable

/**
 * The chat plugin: answers the Dart side's calls on the "mobilisten" channel through the chat
 * SDK, and hands the SDK the app's activity that the engine attaches it to.
 */
class MobilistenPlugin : FlutterPlugin, ActivityAware, MethodCallHandler {

    /**
     * lateinit: detaching before onAttachedToEngine has run would throw
     * UninitializedPropertyAccessException here.
     */
    private lateinit var channel: MethodChannel

    /** The app's activity that the engine attached the plugin to. */
    var activity: Activity? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // This is set before the handler is registered below, so an "init" call reaching this
        // instance finds it non-null for application!!.
        application = binding.applicationContext as Application
        channel = MethodChannel(binding.binaryMessenger, "mobilisten")
        channel.setMethodCallHandler(this)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        // The same call runs after a successful init, so it happens both when the activity arrives
        // and once the SDK is ready.
        MultiTaskRunnable(0, this).run()
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        // Every branch must answer result once, either directly or through the callback it is
        // given. Arguments read with !! throw NullPointerException when Dart omits them: question
        // for startChat, and id for startChatWithTrigger, getChat and openChat. That exception
        // leaves onMethodCall instead of being answered through result.
        when (call.method) {
            "init" -> ZohoSalesIQ.init(
                application!!, call.argument("screenName"), call.argument("appId"), call.argument("baseUrl"),
                object : InitListener {
                    override fun onInitSuccess() {
                        MultiTaskRunnable(0, this@MobilistenPlugin).run()
                        result.success("InitSuccess")
                    }
                    // The error code sent to Dart is the string LiveChatUtil.getString gives for
                    // the SDK's numeric code, and the message passes through unchanged.
                    override fun onInitError(code: Int, message: String?) = result.error(LiveChatUtil.getString(code), message, null)
                }
            )
            "registerVisitor" -> ZohoSalesIQ.registerVisitor(call.argument("id"), RegisterCallback(result))
            "unregisterVisitor" -> {
                ZohoSalesIQ.unregisterVisitor(UnRegisterCallback())
                // The answer goes out at once, without waiting for UnRegisterCallback to hear from
                // the SDK.
                result.success("Success")
            }
            "getDepartments" -> DepartmentsLoader(this, result).run()
            "startChat" -> ZohoSalesIQ.Chat.start(
                call.argument("question")!!, call.argument("id"), call.argument("department"),
                ReplyCallback(booleanArrayOf(true), result, 1)
            )
            "startChatWithTrigger" -> ZohoSalesIQ.Chat.startWithTrigger(
                call.argument("question"), call.argument("id")!!, call.argument("department"),
                ReplyCallback(booleanArrayOf(true), result, 1)
            )
            "openChatWithTrigger" -> ZohoSalesIQ.Chat.openWithTrigger(
                call.argument("actionName"), call.argument("id"), call.argument("department"),
                ReplyCallback(booleanArrayOf(true), result, 1)
            )
            "getChat" -> ZohoSalesIQ.Chat.getChat(call.argument("id")!!, ChatReplyCallback(result, 0))
            "openChat" -> ZohoSalesIQ.Chat.open(call.argument("id")!!, ReplyCallback(booleanArrayOf(true), result, 0))
            "show" -> if (ZohoSalesIQ.show()) result.success("Success") else result.error("-1", "No activity is in front", null)
            "openNewChat" -> ZohoSalesIQ.Chat.openNewChat(
                call.argument("question"), call.argument("id"), call.argument("department"),
                ReplyCallback(booleanArrayOf(true), result, 1)
            )
            else -> result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is cleared; the companion's application stays set after detaching.
        channel.setMethodCallHandler(null)
    }

    companion object {
        /**
         * Shared by all plugin instances, and assigned only when the plugin attaches to an engine.
         */
        var application: Application? = null

        /**
         * The app's custom actions by name, each fired once.
         */
        val actionsList = Hashtable<String, Any>()

        /**
         * A conversation as the Dart side reads it; null stays null.
         */
        fun getChatMapObject(conversation: SalesIQConversation?): Map<String, Any?>? = conversation?.let {
            // linkedMapOf keeps insertion order for Dart and stays mutable, so the type branch
            // below can add its keys.
            val map = linkedMapOf<String, Any?>(
                "id" to it.id,
                "question" to it.question,
                "attenderId" to it.attenderId,
                "attenderName" to it.attenderName,
                "attenderEmail" to it.attenderEmail,
                "departmentName" to it.departmentName,
                "feedback" to it.feedback,
                "rating" to it.rating,
                "queuePosition" to it.queuePosition
            )
            // Only Chat and Call add keys. Any other subtype keeps just the nine common keys and
            // has no "status".
            when (it) {
                is SalesIQConversation.Chat -> {
                    // The enum's name as a string, or null when there is no status.
                    map["status"] = it.status?.name
                    map["isBotAttender"] = it.isBotAttender
                    map["unreadCount"] = it.unreadCount
                    // A four-key nested map; when there is no last message the key is still
                    // present with a null value.
                    map["lastMessage"] = it.lastSalesIQMessage?.let { message ->
                        mapOf("sender" to message.sender, "text" to message.text, "time" to message.time, "sentByVisitor" to message.sentByVisitor)
                    }
                }
                is SalesIQConversation.Call -> map["status"] = it.status?.name
            }
            map
        }

        /**
         * A chat from the SDK's older callbacks as the Dart side reads it; the feedback and rating
         * only when asked for.
         */
        fun getChatMapObject(chat: VisitorChat?, withFeedback: Boolean): Map<String, Any?>? = chat?.let {
            // The eleven keys are always present. Without withFeedback, "feedback" and "rating"
            // are absent rather than null.
            linkedMapOf<String, Any?>(
                "id" to it.chatID,
                "visitorId" to it.visitorId,
                "question" to it.question,
                "status" to it.status,
                "departmentName" to it.departmentName,
                "attenderName" to it.attenderName,
                "attenderEmail" to it.attenderEmail,
                "attenderId" to it.attenderId,
                "isBotAttender" to it.isBotAttender,
                "unreadCount" to it.unreadCount,
                "queuePosition" to it.queuePosition
            ).apply {
                if (withFeedback) {
                    put("feedback", it.feedback)
                    put("rating", it.rating)
                }
            }
        }
    }

    object Notification {
        /**
         * A null payload gives a null map, not an empty one; otherwise the map has exactly three
         * keys.
         */
        fun getPayloadMap(payload: SalesIQNotificationPayload?): Map<String, Any?>? = payload?.let {
            mapOf("chatId" to it.chatId, "title" to it.title, "message" to it.message)
        }
    }
}
