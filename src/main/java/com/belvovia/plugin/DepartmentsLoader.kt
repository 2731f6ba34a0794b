/*
 * Runnable that asks ZohoSalesIQ for the chat departments when run, passing a
 * DepartmentsAndMailCallback built from 21 and this loader.
 */
package com.belvovia.plugin

import com.google.android.gms.tasks.DepartmentsAndMailCallback
import com.zoho.salesiqembed.ZohoSalesIQ

import io.flutter.plugin.common.MethodChannel

class DepartmentsLoader(val plugin: MobilistenPlugin, val finalResult: MethodChannel.Result?) : Runnable {
    override fun run() {
        ZohoSalesIQ.Chat.getDepartments(DepartmentsAndMailCallback(21, this))
    }
}
