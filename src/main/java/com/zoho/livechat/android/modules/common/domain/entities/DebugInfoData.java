package com.zoho.livechat.android.modules.common.domain.entities;

import java.util.Map;

/**
 * Base for debug log payloads; info and stack trace default to null unless a subclass overrides
 * them.
 */
public abstract class DebugInfoData {
    public final String message;

    /**
     * Bit 0 of defaultsMask controls the message: 7 leaves it null, 6 sets "null_screen_name".
     */
    public DebugInfoData(int defaultsMask) {
        // Bit 0 set means the message is left at its default (null)
        this.message = (defaultsMask & 1) != 0 ? null : "null_screen_name";
    }

    public String getMessage() {
        return this.message;
    }

    public Map getInfo() {
        return null;
    }

    public String getStackTrace() {
        return null;
    }
}
