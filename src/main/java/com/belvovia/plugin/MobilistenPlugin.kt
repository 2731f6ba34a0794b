package com.belvovia.plugin

import android.app.Activity
import android.app.Application
import com.zoho.salesiqembed.ZohoSalesIQ
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.util.Hashtable

/**
 * The chat plugin: answers the Dart side's calls on the "mobilisten" channel through the chat
 * SDK.
 */
class MobilistenPlugin : FlutterPlugin, MethodCallHandler {

    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        application = binding.applicationContext as Application
        channel = MethodChannel(binding.binaryMessenger, "mobilisten")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "init" -> {
                ZohoSalesIQ.init(application!!, call.argument("screenName"), call.argument("appId"), call.argument("baseUrl"))
                result.success("InitSuccess")
            }
            "registerVisitor" -> ZohoSalesIQ.registerVisitor(call.argument("id"), RegisterCallback(result))
            "unregisterVisitor" -> {
                ZohoSalesIQ.unregisterVisitor(UnRegisterCallback())
                result.success("Success")
            }
            "getDepartments" -> DepartmentsLoader(this, result).run()
            else -> result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    companion object {
        var application: Application? = null
        var activity: Activity? = null

        /**
         * The app's custom actions by name, each fired once.
         */
        val actionsList = Hashtable<String, Any>()
    }
}
