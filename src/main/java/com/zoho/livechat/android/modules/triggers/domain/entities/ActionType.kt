package com.zoho.livechat.android.modules.triggers.domain.entities

/**
 * The visitor's actions that can set off a trigger, each with the name that the chat window's
 * arguments carry.
 */
enum class ActionType(val value: String) {
    /** The visitor opened the chat widget. */
    Clicked("clicked"),
    /** The visitor opened the app. */
    LandedOnApp("landed_on_app"),
    /** The visitor opened any page (screen) of the app. */
    AccessedAnyPageOnApp("accessed_any_page_on_app");

    /**
     * Matches on the wire name: from("clicked") gives Clicked, but from("Clicked") gives null. A
     * null name gives null, since no entry's value is null.
     */
    companion object {
        /** The action with that name, or null for an unknown one. */
        fun from(value: String?): ActionType? = entries.firstOrNull { it.value == value }
    }
}
