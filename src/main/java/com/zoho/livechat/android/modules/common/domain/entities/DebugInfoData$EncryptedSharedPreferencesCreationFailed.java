package com.zoho.livechat.android.modules.common.domain.entities;

/**
 * Debug payload carrying the stack trace of a failed preferences creation.
 */
public final class DebugInfoData$EncryptedSharedPreferencesCreationFailed extends DebugInfoData {
    public final String stackTrace;

    public DebugInfoData$EncryptedSharedPreferencesCreationFailed(String stackTrace) {
        super(7);
        this.stackTrace = stackTrace;
    }

    @Override
    public final String getStackTrace() {
        return this.stackTrace;
    }
}
