package com.zoho.livechat.android.modules.common.domain.entities;

/**
 * Debug payload carrying only a stack trace string.
 */
public final class DebugInfoData$DeviceConfigException extends DebugInfoData {
    public final String stackTrace;

    public DebugInfoData$DeviceConfigException(String stackTrace) {
        super(7);
        this.stackTrace = stackTrace;
    }

    @Override
    public final String getStackTrace() {
        return this.stackTrace;
    }
}
