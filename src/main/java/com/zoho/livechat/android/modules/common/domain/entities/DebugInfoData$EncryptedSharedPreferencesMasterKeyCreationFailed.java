package com.zoho.livechat.android.modules.common.domain.entities;

/**
 * Debug payload carrying the stack trace of a failed master key creation.
 */
public final class DebugInfoData$EncryptedSharedPreferencesMasterKeyCreationFailed extends DebugInfoData {
    public final String stackTrace;

    public DebugInfoData$EncryptedSharedPreferencesMasterKeyCreationFailed(String stackTrace) {
        super(7);
        this.stackTrace = stackTrace;
    }

    @Override
    public final String getStackTrace() {
        return this.stackTrace;
    }
}
