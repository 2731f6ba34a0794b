package com.zoho.livechat.android.modules.common.domain.entities;

/**
 * Carries only a message; the stack trace is always null.
 */
public final class DebugInfoData$VisitorFailureGuestAcknowledged extends DebugInfoData {
    public final String message;

    public DebugInfoData$VisitorFailureGuestAcknowledged(String message) {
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
