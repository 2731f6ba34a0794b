package com.zoho.livechat.android.modules.common.domain.entities;

public final class AppStatus$Companion {

    /**
     * Returns null for null or for any string other than the four lowercase wire names; matching
     * is case-sensitive.
     */
    public static AppStatus from(String string) {
        if (string != null) {
            switch (string) {
                case "offline":
                    return AppStatus.Offline;
                case "online":
                    return AppStatus.Online;
                case "call_online":
                    return AppStatus.CallOnline;
                case "call_offline":
                    return AppStatus.CallOffline;
                default:
                    break;
            }
        }
        return null;
    }
}
