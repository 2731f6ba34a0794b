package com.zoho.livechat.android

import com.zoho.livechat.android.modules.conversations.models.CommunicationMode

/**
 * A department as the SDK hands it to the app: its presence, and its queue sizes (-1 when
 * unknown).
 */
class SIQDepartment(
    val id: String?,
    val name: String?,
    val available: Boolean,
    val displayName: String?,
    val isEngaged: Boolean,
    val queueSize: Long,
    val currentQueueSize: Long,
    val communicationMode: CommunicationMode?
) {
    /** A department that the app names for a chat, by id or by name; its presence is unknown. */
    constructor(id: String?, name: String?, communicationMode: CommunicationMode) :
        this(id, name, false, null, false, -1L, -1L, communicationMode)

    /**
     * A department known by id alone: name null, presence false and both queue sizes -1.
     */
    constructor(id: String?, communicationMode: CommunicationMode) : this(id, null, communicationMode)
}
