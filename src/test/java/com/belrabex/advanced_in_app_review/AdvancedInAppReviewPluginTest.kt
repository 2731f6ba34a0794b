/*
 * Checks under Robolectric how the plugin answers method calls on the "advanced_in_app_review"
 * channel of a DartMessenger. Field initialisers build the messenger, the binding and the attached
 * plugin, and each reply is recorded as a string in replies, which the tests compare whole.
 */
package com.belrabex.advanced_in_app_review

import android.os.Build
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdvancedInAppReviewPluginTest {

    private val messenger = DartMessenger()
    private val binding = FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger)
    /**
     * Attached at construction, and JUnit builds a new instance for each test, so every test
     * starts with the channel registered and replies empty.
     */
    private val plugin = AdvancedInAppReviewPlugin().also { it.onAttachedToEngine(binding) }
    private val replies = mutableListOf<String>()
    private val result = object : MethodChannel.Result {
        override fun success(result: Any?) { replies += "success: $result" }
        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { replies += "error: $errorCode" }
        override fun notImplemented() { replies += "not implemented" }
    }

    /**
     * The boolean says whether a handler took the message: the tests expect true while the plugin
     * is attached, and false after it detaches, when no reply is recorded either.
     */
    private fun call(method: String) =
        messenger.handleMessageFromDart("advanced_in_app_review", MethodCall(method), result)

    @Test
    fun getPlatformVersionAnswersTheHostsRelease() {
        assertTrue(call("getPlatformVersion"))
        assertEquals(listOf("success: Android ${Build.VERSION.RELEASE}"), replies)
    }

    @Test
    fun otherMethodsAreNotImplemented() {
        assertTrue(call("requestReview"))
        assertEquals(listOf("not implemented"), replies)
    }

    @Test
    fun afterDetachingTheChannelNoLongerReachesThePlugin() {
        plugin.onDetachedFromEngine(binding)

        assertFalse(call("getPlatformVersion"))
        assertEquals(emptyList<String>(), replies)
    }
}
