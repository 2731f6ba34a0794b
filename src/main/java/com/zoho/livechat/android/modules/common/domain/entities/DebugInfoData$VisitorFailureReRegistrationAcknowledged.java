package com.zoho.livechat.android.modules.common.domain.entities;

/**
 * Carries a message; the stack trace is always null and info stays the base null.
 */
public final class DebugInfoData$VisitorFailureReRegistrationAcknowledged extends DebugInfoData {
    public final String message;

    public DebugInfoData$VisitorFailureReRegistrationAcknowledged(String message) {
        super(7);
        this.message = message;
    }

    @Override
    public final String getMessage() {
        return this.message;
    }

    @Override
    public final String getStackTrace() {
        return null;
    }
}
