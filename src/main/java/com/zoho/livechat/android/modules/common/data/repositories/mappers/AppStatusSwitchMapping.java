/*
 * Maps each AppStatus ordinal to a fixed number from 1 to 4, so CASE_NUMBERS is indexed by
 * ordinal; an ordinal that is never assigned stays 0.
 */
package com.zoho.livechat.android.modules.common.data.repositories.mappers;

import com.zoho.livechat.android.modules.common.domain.entities.AppStatus;

public abstract class AppStatusSwitchMapping {
    public static final int[] CASE_NUMBERS;

    static {
        int[] switchMapping = new int[AppStatus.values().length];
        // If a constant is missing from the AppStatus loaded at runtime, its NoSuchFieldError is
        // swallowed so class setup still finishes. For example, Offline has ordinal 1, so
        // CASE_NUMBERS[1] is 2.
        try {
            switchMapping[AppStatus.Online.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            switchMapping[AppStatus.Offline.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            switchMapping[AppStatus.CallOnline.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            switchMapping[AppStatus.CallOffline.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        CASE_NUMBERS = switchMapping;
    }
}
