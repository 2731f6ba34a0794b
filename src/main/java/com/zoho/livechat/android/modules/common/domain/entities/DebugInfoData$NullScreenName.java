package com.zoho.livechat.android.modules.common.domain.entities;

/**
 * Passes 6 so the base message is "null_screen_name", but getMessage returns this subclass's field
 * instead.
 */
public final class DebugInfoData$NullScreenName extends DebugInfoData {
    public final String message;

    public DebugInfoData$NullScreenName(String message) {
        super(6);
        this.message = message;
    }

    @Override
    public final String getMessage() {
        return this.message;
    }
}
