/*
 * Connects a Flutter method channel named "advanced_in_app_review" to Android. The handler is
 * registered when the plugin attaches to the engine and cleared when it detaches. In between,
 * "getPlatformVersion" is the only method it recognises.
 */
package com.belrabex.advanced_in_app_review

import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class AdvancedInAppReviewPlugin: FlutterPlugin, MethodCallHandler {

  /**
   * Assigned only in onAttachedToEngine, and onDetachedFromEngine reads it, so detaching before
   * attaching would throw UninitializedPropertyAccessException.
   */
  lateinit var channel : MethodChannel

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "advanced_in_app_review")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${Build.VERSION.RELEASE}")
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }
}
