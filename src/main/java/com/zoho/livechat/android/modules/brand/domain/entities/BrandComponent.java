/*
 * Two brand components, Chat and Call; getEntries returns a Kotlin EnumEntries list built once
 * from values().
 */
package com.zoho.livechat.android.modules.brand.domain.entities;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BrandComponent {
    Chat, Call;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
