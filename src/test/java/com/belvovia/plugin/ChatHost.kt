package com.belvovia.plugin

import chatserver.ChatServer
import com.velrolin.DartSide
import com.zoho.livechat.android.modules.brand.data.repositories.BrandRepository
import com.zoho.livechat.android.provider.MobilistenInitProvider
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * What a test of the chat module runs on: the server stand-in with the brand's departments, and
 * the chat plugin attached and initialised on it as the app does. Robolectric keeps statics
 * between tests, so the module's singletons from an earlier test are dropped first.
 */
class ChatHost {
    val server = ChatServer("velrolin", "4000000012345").start().apply {
        addDepartment("1", "Support", online = true)
        addDepartment("2", "Billing", online = false)
    }
    val dart: DartSide

    init {
        BrandRepository.instance = null
        Robolectric.setupContentProvider(MobilistenInitProvider::class.java)
        val messenger = DartMessenger()
        MobilistenPlugin().onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger))
        dart = DartSide(messenger, "mobilisten")
        dart.call("init", mapOf("screenName" to server.screenName, "appId" to server.appId, "baseUrl" to server.baseUrl))
    }
}
