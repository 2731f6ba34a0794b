package com.zoho.livechat.android.modules.common.domain.entities;

import java.util.HashMap;
import java.util.Map;

/**
 * Debug payload for a bot trigger timeout, carrying only an info map.
 */
public final class DebugInfoData$BotTriggerWaitingTimedOut extends DebugInfoData {
    public final HashMap info;

    public DebugInfoData$BotTriggerWaitingTimedOut(HashMap info) {
        super(7);
        this.info = info;
    }

    @Override
    public final Map getInfo() {
        return this.info;
    }
}
