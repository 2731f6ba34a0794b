package com.velrolin

import android.provider.Settings
import android.telephony.TelephonyManager
import com.belrabex.advanced_in_app_review.AdvancedInAppReviewPlugin
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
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
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimOperator(SIM_OPERATOR)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, ANDROID_ID)
        println("operator: ${MyHelper.getOperators()}")
        println("device id: ${MyHelper.getUUID()}")

        val messenger = DartMessenger()
        val binding = FlutterPlugin.FlutterPluginBinding(messenger)
        val plugin = AdvancedInAppReviewPlugin()
        plugin.onAttachedToEngine(binding)
        call(messenger, "getPlatformVersion")
        call(messenger, "requestReview")
        plugin.onDetachedFromEngine(binding)
        call(messenger, "getPlatformVersion")
    }

    private fun call(messenger: DartMessenger, method: String) {
        val reply = object : MethodChannel.Result {
            override fun success(result: Any?) = println("$method: $result")
            override fun notImplemented() = println("$method: not implemented")
        }
        if (!messenger.handleMessageFromDart("advanced_in_app_review", MethodCall(method), reply)) {
            println("$method: reached no handler")
        }
    }

    companion object {
        const val SIM_OPERATOR = "46001"
        const val ANDROID_ID = "5f2c9a8e41b7d036"

        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(AppStart::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
