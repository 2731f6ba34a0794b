package com.zoho.livechat.android;

import com.zoho.livechat.android.operation.SalesIQApplicationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SDK's state for the process: the application manager that init starts, and the queue.
 */
public final class ZohoLiveChat {
    /**
     * Null until set; the getter and setter read and write this same field without locking.
     */
    public static SalesIQApplicationManager applicationManager;

    public static SalesIQApplicationManager getApplicationManager() {
        return applicationManager;
    }

    public static void setApplicationManager(SalesIQApplicationManager manager) {
        applicationManager = manager;
    }

    /** The conversations that wait in the server's queue. */
    public static final class QueueManager {
        /** Their conversation ids (VISITORID), in the order they were queued. */
        public static final List<String> queueChatIDs = Collections.synchronizedList(new ArrayList<>());

        /**
         * Holds only the static list, so it is never instantiated.
         */
        private QueueManager() {
        }
    }
}
