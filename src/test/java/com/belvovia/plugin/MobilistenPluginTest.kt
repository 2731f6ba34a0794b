/*
 * Checks the chat plugin's channel answers through a ChatHost, which supplies the Dart side, a
 * chat server and the app's activity. JUnit makes a new instance, and so a new host, for each
 * test, and stopServer stops that host's server after each one.
 */
package com.belvovia.plugin

import com.velrolin.DartSide.Reply
import com.zoho.livechat.android.modules.common.ui.activities.SalesIQActivity
import com.zoho.salesiqembed.ZohoSalesIQ
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MobilistenPluginTest {
    private val host = ChatHost()

    @After
    fun stopServer() = host.stop()

    /**
     * Only the reply's value is kept, so an error reply gives null here.
     */
    private fun departments() = host.dart.call("getDepartments").value

    @Test
    fun registerVisitorAnswersSuccessAndRefusesAnEmptyId() {
        assertEquals(Reply("Success"), host.dart.call("registerVisitor", mapOf("id" to "visitor-42")))
        assertEquals(
            Reply(null, ZohoSalesIQ.INVALID_VISITOR_ID.toString(), "Invalid visitor id"),
            host.dart.call("registerVisitor", mapOf("id" to ""))
        )
    }

    @Test
    fun departmentsComeBackWithTheServersPresenceSortedByName() {
        // The order is by name, not by id: Billing (id 2) comes before Support (id 1).
        assertEquals(
            listOf(
                mapOf("id" to "2", "name" to "Billing", "available" to false),
                mapOf("id" to "1", "name" to "Support", "available" to true)
            ),
            departments()
        )
    }

    @Test
    fun aPresenceChangeOnTheServerShowsInTheNextCall() {
        // This first fetch makes the one after the flips a second call, so an answer kept from the
        // first call would fail the check.
        departments()
        host.server.setDepartmentOnline("1", false)
        host.server.setDepartmentOnline("2", true)

        assertEquals(listOf(true, false), (departments() as List<*>).map { (it as Map<*, *>)["available"] })
    }

    @Test
    fun departmentsAnswerTheServersErrorWhenItRefusesTheApp() {
        // After init with a screen name the server does not hold, the server's refusal comes back
        // as code 1004 with its message.
        host.dart.call("init", mapOf("screenName" to "other", "appId" to host.server.appId, "baseUrl" to host.server.baseUrl))

        assertEquals(Reply(null, "1004", "No such app"), host.dart.call("getDepartments"))
    }

    @Test
    fun theActivityResumedBeforeInitIsTheOneThatChatsAndTheHomeOpenFrom() {
        assertEquals("WAITING", (host.dart.call("startChat", mapOf("question" to "Hello?")).value as Map<*, *>)["status"])
        assertEquals(Reply("Success"), host.dart.call("show"))
        assertEquals(SalesIQActivity::class.java.name, shadowOf(host.appActivity).nextStartedActivity.component?.className)
    }
}
