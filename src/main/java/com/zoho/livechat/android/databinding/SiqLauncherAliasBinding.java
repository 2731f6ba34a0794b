/*
 * Empty abstract type with no members, state or behaviour.
 */
package com.zoho.livechat.android.databinding;

public abstract class SiqLauncherAliasBinding {
}
