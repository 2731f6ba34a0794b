/*
 * Four app statuses, read from lowercase wire names through the Companion lookup, which the static
 * from delegates to.
 */
package com.zoho.livechat.android.modules.common.domain.entities;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AppStatus {
    Online, Offline, CallOnline, CallOffline;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion();

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    /** The status that a wire name stands for, as the companion reads it. */
    public static AppStatus from(String string) {
        return Companion.from(string);
    }

    public static final class Companion {

        public static AppStatus from(String string) {
            if (string != null) {
                // Matching is exact and case-sensitive: "online" gives Online, while "Online" or
                // "call-online" fall to the default.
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
            // Both a null input and an unknown name give null, so callers must handle a missing
            // status.
            return null;
        }
    }
}
