package com.zoho.livechat.android.modules.common.domain.entities;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

/**
 * Presence states; the companion's from maps their wire strings.
 */
public enum AppStatus {
    Online, Offline, CallOnline, CallOffline;

    /**
     * Computed once from values() in declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final AppStatus$Companion Companion = new AppStatus$Companion();

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    /** The status that a wire name stands for, as the companion reads it. */
    public static AppStatus from(String string) {
        return AppStatus$Companion.from(string);
    }
}
