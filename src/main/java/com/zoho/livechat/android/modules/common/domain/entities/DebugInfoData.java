/*
 * Describes debug events as subclasses, each carrying at most one extra detail: a message, a map
 * of info or a stack trace string. The base class sets a message field from a mask and gives null
 * defaults for all three getters. Each subclass overrides the getter for the detail it holds, so
 * readers can call getMessage, getInfo and getStackTrace without checking the concrete type.
 */
package com.zoho.livechat.android.modules.common.domain.entities;

import java.util.HashMap;
import java.util.Map;

public abstract class DebugInfoData {
    public final String message;

    /**
     * Every subclass passes 7 except NullScreenName, which passes 6. Because 7 has bit 0 set,
     * message is null; 6 has it clear, so message becomes "null_screen_name".
     */
    public DebugInfoData(int defaultsMask) {
        // Bit 0 set means the message is left at its default (null)
        this.message = (defaultsMask & 1) != 0 ? null : "null_screen_name";
    }

    public String getMessage() {
        return this.message;
    }

    /**
     * Default for subclasses without an info map; only the two bot trigger classes override it.
     */
    public Map getInfo() {
        return null;
    }

    /**
     * Default null for subclasses without a stack trace; six subclasses return the string they
     * were built with instead.
     */
    public String getStackTrace() {
        return null;
    }

    public static final class BotTriggerReceivedAfterTimedOut extends DebugInfoData {
        /**
         * The map is stored as given, not copied, so later changes the caller makes show through
         * getInfo.
         */
        public final HashMap info;

        public BotTriggerReceivedAfterTimedOut(HashMap info) {
            super(7);
            this.info = info;
        }

        @Override
        public final Map getInfo() {
            return this.info;
        }
    }

    public static final class BotTriggerWaitingTimedOut extends DebugInfoData {
        public final HashMap info;

        public BotTriggerWaitingTimedOut(HashMap info) {
            super(7);
            this.info = info;
        }

        @Override
        public final Map getInfo() {
            return this.info;
        }
    }

    public static final class DeviceConfigException extends DebugInfoData {
        public final String stackTrace;

        public DeviceConfigException(String stackTrace) {
            super(7);
            this.stackTrace = stackTrace;
        }

        @Override
        public final String getStackTrace() {
            return this.stackTrace;
        }
    }

    public static final class EncryptedSharedPreferencesCreationFailed extends DebugInfoData {
        public final String stackTrace;

        public EncryptedSharedPreferencesCreationFailed(String stackTrace) {
            super(7);
            this.stackTrace = stackTrace;
        }

        @Override
        public final String getStackTrace() {
            return this.stackTrace;
        }
    }

    public static final class EncryptedSharedPreferencesDeletionFailed extends DebugInfoData {
        public final String stackTrace;

        public EncryptedSharedPreferencesDeletionFailed(String stackTrace) {
            super(7);
            this.stackTrace = stackTrace;
        }

        @Override
        public final String getStackTrace() {
            return this.stackTrace;
        }
    }

    public static final class EncryptedSharedPreferencesMasterKeyCreationFailed extends DebugInfoData {
        public final String stackTrace;

        public EncryptedSharedPreferencesMasterKeyCreationFailed(String stackTrace) {
            super(7);
            this.stackTrace = stackTrace;
        }

        @Override
        public final String getStackTrace() {
            return this.stackTrace;
        }
    }

    /**
     * Carries no detail: message, info and stack trace are all null.
     */
    public static final class LauncherException extends DebugInfoData {

        public LauncherException() {
            super(7);
        }
    }

    public static final class NullApplicationContext extends DebugInfoData {
        public final String stackTrace;

        public NullApplicationContext(String stackTrace) {
            super(7);
            this.stackTrace = stackTrace;
        }

        @Override
        public final String getStackTrace() {
            return this.stackTrace;
        }
    }

    public static final class NullApplicationContextFromAttachInfoData extends DebugInfoData {
        public final String stackTrace;

        public NullApplicationContextFromAttachInfoData(String stackTrace) {
            super(7);
            this.stackTrace = stackTrace;
        }

        @Override
        public final String getStackTrace() {
            return this.stackTrace;
        }
    }

    public static final class NullScreenName extends DebugInfoData {
        /**
         * This field hides the base field of the same name. getMessage returns the given message,
         * but reading message through a DebugInfoData reference gives the base value
         * "null_screen_name".
         */
        public final String message;

        public NullScreenName(String message) {
            super(6);
            this.message = message;
        }

        @Override
        public final String getMessage() {
            return this.message;
        }
    }

    public static final class VisitorFailureGuestAcknowledged extends DebugInfoData {
        /**
         * Hides the base message field, which stays null here because the constructor passes 7;
         * getMessage returns this one.
         */
        public final String message;

        public VisitorFailureGuestAcknowledged(String message) {
            super(7);
            this.message = message;
        }

        @Override
        public final String getMessage() {
            return this.message;
        }

        /**
         * Returns null, the same as the inherited default.
         */
        @Override
        public final String getStackTrace() {
            return null;
        }
    }

    public static final class VisitorFailureReRegistrationAcknowledged extends DebugInfoData {
        /**
         * Same layout as the guest variant: this message hides the null base field, and
         * getStackTrace returns null.
         */
        public final String message;

        public VisitorFailureReRegistrationAcknowledged(String message) {
            super(7);
            this.message = message;
        }

        @Override
        public final String getMessage() {
            return this.message;
        }

        @Override
        public final String getStackTrace() {
            return null;
        }
    }
}
