package com.zoho.livechat.android.modules.messages.ui.viewmodels

/**
 * Invokes the callback associated with the department going offline, if available.
 *
 * If the [onDepartmentStatusTurnedOffline] callback is not null, it triggers its invocation.
 */
suspend fun invokeDepartmentOfflineCallback(onDepartmentStatusTurnedOffline: (() -> Unit)?) {
    // With a null callback nothing happens, so callers need no null check.
    onDepartmentStatusTurnedOffline?.invoke()
}
