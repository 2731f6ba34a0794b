/*
 * Drives the app's native side end to end and prints every answer instead of asserting; main runs
 * it through JUnitCore so the Robolectric runner still sets up the application. The steps build on
 * each other in order. Telephony and the Android ID are planted first. The review plugin is then
 * attached, called and detached on a DartMessenger. A local ChatServer is started, and the chat
 * plugin is attached to the same binding and to a resumed activity before DartSide sends its first
 * call. Later steps wait on the window, server or home state that earlier ones left.
 */
package com.velrolin

import android.app.Activity
import android.provider.Settings
import android.telephony.TelephonyManager
import chatserver.ChatServer
import com.belrabex.advanced_in_app_review.AdvancedInAppReviewPlugin
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvovia.plugin.ChatWindow
import com.belvovia.plugin.HomeScreen
import com.belvovia.plugin.idleUntil
import com.velrolin.app.R
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.belvovia.plugin.MobilistenPlugin
import com.belvovia.plugin.idleUntil
import com.zoho.livechat.android.provider.MobilistenInitProvider
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.system.exitProcess

/**
 * The app's start, run as a program (not a test) under Robolectric, the app's Android host, which
 * creates MLinkApplication from the manifest. The start gives the host the SIM operator and Android
 * ID that a phone would have, then does the part of the Dart side and of the Flutter engine.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // MyHelperTest plants these same two values and expects getOperators and getUUID to return
        // them, so the prints below should show them.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimOperator(SIM_OPERATOR)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, ANDROID_ID)
        println("operator: ${MyHelper.getOperators()}")
        println("device id: ${MyHelper.getUUID()}")

        // The binding made on this messenger is also given to the chat plugin, so both plugins'
        // channels are registered on one messenger.
        val messenger = DartMessenger()
        val binding = FlutterPlugin.FlutterPluginBinding(app, messenger)
        val plugin = AdvancedInAppReviewPlugin()
        plugin.onAttachedToEngine(binding)
        call(messenger, "getPlatformVersion")
        call(messenger, "requestReview")
        // After detaching, the same call shows how the channel answers without its plugin; call
        // prints "reached no handler" when the messenger reports none.
        plugin.onDetachedFromEngine(binding)
        call(messenger, "getPlatformVersion")

        // init must send this same screen name and app id; MobilistenPluginTest shows another
        // screen name refused with 1004. Support starts online and Billing offline.
        val server = ChatServer(SCREEN_NAME, APP_ID).start()
        server.addDepartment("1", "Support", online = true)
        server.addDepartment("2", "Billing", online = false)
        // Android creates the module's init provider with the application; Robolectric leaves it to the host.
        Robolectric.setupContentProvider(MobilistenInitProvider::class.java)
        // As in a Flutter app, the app's activity (a plain one here) is resumed and the plugin is
        // attached to the engine and to that activity before Dart makes its first call.
        val appActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val chatPlugin = MobilistenPlugin()
        chatPlugin.onAttachedToEngine(binding)
        chatPlugin.onAttachedToActivity { appActivity }
        val chat = DartSide(messenger, "mobilisten")
        // baseUrl points the plugin at the local server started above.
        println("init: ${chat.call("init", mapOf("screenName" to SCREEN_NAME, "appId" to APP_ID, "baseUrl" to server.baseUrl))}")
        println("registerVisitor(visitor-42): ${chat.call("registerVisitor", mapOf("id" to "visitor-42"))}")
        // An empty id comes back as an error Reply, which prints as "error <code>: <message>".
        println("registerVisitor(\"\"): ${chat.call("registerVisitor", mapOf("id" to ""))}")
        println("getDepartments: ${chat.call("getDepartments")}")
        println("unregisterVisitor: ${chat.call("unregisterVisitor")}")

        // send does not wait, so the next startChat reuses ack-1 while this one is still
        // unanswered; the first reply is read only after that.
        val first = chat.send("startChat", mapOf("id" to "ack-1", "question" to "Where is my order?"))
        println("startChat(ack-1) again while pending: ${chat.call("startChat", mapOf("id" to "ack-1", "question" to "Hello?"))}")
        println("startChat(ack-1): ${first.await()}")
        println("getChat(ack-1): ${chat.call("getChat", mapOf("id" to "ack-1"))}")
        println("getChat(unknown): ${chat.call("getChat", mapOf("id" to "unknown"))}")
        server.conversations().forEach {
            println("server holds: ${it.id} ${it.acknowledgementKey} state ${it.state} question \"${it.question}\" department ${it.departmentId}")
        }

        // The chat window: the app opens the started chat, and the visitor and an operator write.
        println("openChat(ack-1): ${chat.call("openChat", mapOf("id" to "ack-1"))}")
        val window = ChatWindow(appActivity)
        // single() throws unless the server holds exactly one conversation, so the repeated ack-1
        // call above must not have added a second.
        val conversation = server.conversations().single()
        window.waitUntil("the question shows") { window.shown().isNotEmpty() }
        println("window shows: ${window.shown()}")
        // A whitespace-only message; the next print shows what the window and the server did with
        // it.
        window.send("   ")
        println("after sending \"   \": window shows ${window.shown()}, server holds ${conversation.messages.map { it.text }}")
        window.send("My order number is 42")
        window.waitUntil("the message is sent") { window.shown().last() == "My order number is 42 (Sent)" }
        println("after sending a message: window shows ${window.shown()}, server holds ${conversation.messages.map { it.text }}")
        // operatorReply takes the server's conversation id, not the acknowledgement key.
        server.operatorReply(conversation.id, "Your order ships today")
        window.waitUntil("the reply shows") { window.shown().last() == "Your order ships today" }
        println("after the operator's reply: window shows ${window.shown()}")

        // Triggers: the brand's bot answers a chat that the app opens through the chat widget's
        // trigger, and a chat starts with the data of the trigger that it initiated.
        server.addTriggerRule("r1", "widget_interaction", "b1")
        // Sent without waiting: the bot's window must open and the trigger must be acknowledged
        // before the bot answers and this reply is read below.
        val triggered = chat.send("openChatWithTrigger", mapOf("id" to "ack-2"))
        // peekNextStartedActivity, unlike nextStartedActivity, leaves the started intent in the
        // queue.
        idleUntil("the bot's window opens") { shadowOf(appActivity).peekNextStartedActivity() != null }
        val botWindow = ChatWindow(appActivity)
        // The bot's reply at the next step is keyed by ack-2, so this waits for the server to hold
        // the acknowledged initiation with that process id.
        idleUntil("the trigger is acknowledged") { server.triggerInitiations().any { it.processId == "ack-2" && it.acknowledgement != null } }
        server.botReply("ack-2", "Hi, I am Zia. How can I help?", "Zia")
        botWindow.waitUntil("the bot's message shows") { botWindow.shown().isNotEmpty() }
        println("openChatWithTrigger(ack-2): ${triggered.await()}")
        println("the bot's window shows: ${botWindow.shown()}")
        println("startChatWithTrigger(ack-3): ${chat.call("startChatWithTrigger", mapOf("id" to "ack-3", "question" to "Is my order late?", "department" to "Support"))}")
        // triggerOf maps the newest conversation to the trigger it came from; through ?. both ids
        // print as null when none is linked.
        server.conversations().last().let { println("server holds: ${it.id} ${it.acknowledgementKey} from trigger ${server.triggerOf(it.id)?.id} of rule ${server.triggerOf(it.id)?.rule?.id}") }

        // The home screen: another chat that an operator answers, then the plugin opens the home
        // with its list and buttons.
        println("startChat(ack-4): ${chat.call("startChat", mapOf("id" to "ack-4", "question" to "Do you ship abroad?"))}")
        // The last conversation is the one ack-4 just started, so the operator answers that chat.
        server.operatorReply(server.conversations().last().id, "Yes, to most countries")
        println("launcher over the app's activity: ${appActivity.findViewById<View>(R.id.siq_launcher_root) != null}")
        println("show: ${chat.call("show")}")
        val home = HomeScreen(appActivity)
        home.waitUntil("the answered chat shows") { home.rows().any { "unread" in it } && home.buttons().isNotEmpty() }
        println("server holds: ${server.conversations().map { "${it.acknowledgementKey} \"${it.question}\"" }}")
        println("home lists: ${home.rows()}")
        println("home buttons: ${home.buttons()}")
        val newChat = home.tapNewChat()
        println("new chat opens: ${newChat.component?.className?.substringAfterLast('.')} chid=${newChat.getStringExtra("chid")}")
        // The row that starts with the reply sent in the chat window belongs to ack-1's chat; if
        // no row matches, indexOfFirst gives -1.
        val opened = home.tapRow(home.rows().indexOfFirst { it.startsWith("Operator: Your order ships today") })
        println("tapping the row of ${opened.getStringExtra("acknowledgement_key")} opens: ${opened.component?.className?.substringAfterLast('.')}")
        // Robolectric records started intents without launching them, so the tapped intent is
        // built into a ChatActivity here.
        val openedWindow = Robolectric.buildActivity(ChatActivity::class.java, opened).setup()
        val rows = openedWindow.get().requireViewById<RecyclerView>(R.id.siq_chat_recyclerview)
        // Reads the message text of every bound row, from the last child to the first.
        fun shownTexts() = (rows.childCount - 1 downTo 0).map { rows.getChildAt(it).requireViewById<TextView>(R.id.siq_message_text).text.toString() }
        idleUntil("the chat's messages show") { shownTexts().size == 3 }
        println("that window shows: ${shownTexts()}")
        server.stop()
    }

    /**
     * Sends one argument-less call on the review channel and prints whichever Result callback the
     * plugin uses. Unlike DartSide it neither idles the looper nor waits, so a later reply prints
     * only when it arrives.
     */
    private fun call(messenger: DartMessenger, method: String) {
        val reply = object : MethodChannel.Result {
            override fun success(result: Any?) = println("$method: $result")
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) = println("$method: error $errorCode")
            override fun notImplemented() = println("$method: not implemented")
        }
        if (!messenger.handleMessageFromDart("advanced_in_app_review", MethodCall(method), reply)) {
            println("$method: reached no handler")
        }
    }

    companion object {
        const val SIM_OPERATOR = "46001"
        const val ANDROID_ID = "5f2c9a8e41b7d036"
        /**
         * SCREEN_NAME and APP_ID both start the server and are sent in init, so the two must
         * match.
         */
        const val SCREEN_NAME = "velrolin"
        const val APP_ID = "4000000012345"

        @JvmStatic
        fun main(args: Array<String>) {
            // runClasses runs start under its Robolectric runner; each failure's trace goes to
            // stderr, and the exit code is 0 only when the run passed.
            val result = JUnitCore.runClasses(AppStart::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
