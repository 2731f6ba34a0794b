package com.zoho.livechat.android.modules.common.domain.entities;

import java.util.HashMap;
import java.util.Map;

/**
 * Debug payload carrying an info map, with message and stack trace null.
 */
public final class DebugInfoData$BotTriggerReceivedAfterTimedOut extends DebugInfoData {
    public final HashMap info;

    public DebugInfoData$BotTriggerReceivedAfterTimedOut(HashMap info) {
        super(7);
        this.info = info;
    }

    @Override
    public final Map getInfo() {
        return this.info;
    }
}
