package com.zoho.livechat.android.modules.common.domain.entities;

/**
 * Debug payload with no data; message, info and stack trace are all null.
 */
public final class DebugInfoData$LauncherException extends DebugInfoData {

    public DebugInfoData$LauncherException() {
        super(7);
    }
}
