package com.zoho.livechat.android.utils

import android.net.Uri
import java.util.Collections
import java.util.Hashtable
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job

/**
 * What the module keeps in memory for the process.
 */
object SalesIQCache {
    /**
     * The chat's last known presence; null until the first sync.
     */
    var isEmbedStatusActive: Boolean? = null

    /** The jobs that send messages, by "<chat id>_<message id>", for a send (a file's above all) to be cancelled. */
    val uploadJobs: MutableMap<String, Job> = ConcurrentHashMap()

    /**
     * The acknowledgement key of the conversation being created on the server; null when none is.
     */
    var onGoingAddVisitRequestId: String? = null

    /** Where the camera writes the photo that the visitor is taking for the chat; null when none is taken. */
    var cameraimageuri: Uri? = null

    /**
     * The triggers that the server delivered before the visitor's messaging session was up, as
     * their pushes' tables; each is handled (UTSUtil.handleTrigger) once the session's data comes.
     */
    val PENDING_TRIGGERS: MutableList<Hashtable<*, *>> = Collections.synchronizedList(ArrayList())
}
