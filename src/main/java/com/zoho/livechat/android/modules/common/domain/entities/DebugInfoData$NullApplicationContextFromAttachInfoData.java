package com.zoho.livechat.android.modules.common.domain.entities;

/**
 * Debug payload carrying only a stack trace; message and info stay null.
 */
public final class DebugInfoData$NullApplicationContextFromAttachInfoData extends DebugInfoData {
    public final String stackTrace;

    public DebugInfoData$NullApplicationContextFromAttachInfoData(String stackTrace) {
        super(7);
        this.stackTrace = stackTrace;
    }

    @Override
    public final String getStackTrace() {
        return this.stackTrace;
    }
}
