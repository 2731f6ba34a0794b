package com.belvovia.plugin

import android.app.Activity
import android.os.Looper
import chatserver.ChatServer
import com.velrolin.DartSide
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.comm.LiveChatAdapter
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.modules.commonpreferences.data.inmemory.CommonPreferencesInMemoryDataSource
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.operation.SalesIQApplicationManager
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.modules.triggers.ui.TriggersHelper
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What a test of the chat module runs on: a new server stand-in with the brand's departments, and
 * the chat plugin attached and initialised on it as the app does. Robolectric keeps statics
 * between tests while giving each a new application, so the server keeps one port (the module's
 * services stay bound to its URL) and the module's in-memory state from an earlier test is dropped.
 */
class ChatHost {
    val server = ChatServer("velrolin", "4000000012345", port).start().apply {
        port = baseUrl.substringAfterLast(':').trimEnd('/').toInt()
        addDepartment("1", "Support", online = true)
        addDepartment("2", "Billing", online = false)
    }
    val dart: DartSide

    /** The Flutter app's activity: resumed, as in a Flutter app, before the plugin is attached and Dart calls. */
    val appActivity: Activity

    init {
        // These statics outlive the test's application. They are reset before the provider starts
        // the module again here.
        LiveChatAdapter.status = null
        // An earlier test's lost connection must not resume on this test's server.
        LiveChatAdapter.isreconnect = false
        LiveChatAdapter.timer.cancel()
        DeviceConfig.setChatUILive(null, false)
        ConversationsHelper.getStartChatAcknowledgementIds().clear()
        ConversationsHelper.anonymousStartChatAcknowledgementId = null
        CommonPreferencesInMemoryDataSource.instance.joinedConversationIds.clear()
        TriggersHelper.triggerWaitingChatDetailsMap.clear()
        // A new process: init has not run, and the module knows no activity yet.
        ZohoLiveChat.applicationManager = null
        SalesIQApplicationManager.currentActivity = null
        Robolectric.setupContentProvider(MobilistenInitProvider::class.java)
        // The activity is resumed before the plugin is attached, as the comment on appActivity
        // requires.
        appActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val messenger = DartMessenger()
        val plugin = MobilistenPlugin()
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger))
        plugin.onAttachedToActivity { appActivity }
        dart = DartSide(messenger, "mobilisten")
        // Tests that change server settings call init again after the change.
        init()
    }

    /** Opens the stored chat's window through the plugin, as the Dart side does. */
    fun openChat(id: String): ChatWindow {
        // check throws when the reply is anything but "Success", failing the test at the call.
        check(dart.call("openChat", mapOf("id" to id)).value == "Success")
        return ChatWindow(appActivity)
    }

    /** Opens the chat's home screen through the plugin, as the Dart side does. */
    fun showHome(): HomeScreen {
        check(dart.call("show").value == "Success")
        return HomeScreen(appActivity)
    }

    /**
     * Stops the server once the module's writes that the test started are done: work that waits
     * for the main thread would never resume once the test's looper is gone, holding the
     * conversations' lock for the tests after it.
     */
    fun stop() {
        // The wait is capped at 10 s, so a lock that is never released cannot hang the test run.
        val deadline = System.currentTimeMillis() + 10_000
        while (MobilistenCoroutine.MutexLock.ConversationAndMessage.isLocked && System.currentTimeMillis() < deadline) {
            // Idling the main looper lets writes waiting on it finish and release the lock.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        server.stop()
    }

    fun init() = dart.call("init", mapOf("screenName" to server.screenName, "appId" to server.appId, "baseUrl" to server.baseUrl))

    companion object {
        private var port = 0
    }
}
