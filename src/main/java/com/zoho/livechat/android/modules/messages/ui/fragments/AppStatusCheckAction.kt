/*
 * Wraps the fragment's app-status handling as a no-argument callback.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

internal class AppStatusCheckAction(private val fragment: ChatFragment):() -> Unit {
    override fun invoke() {
        fragment.handleAppStatus()
    }
}
