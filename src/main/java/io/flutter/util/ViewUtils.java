package io.flutter.util;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * The module's enum helpers under a merged name.
 */
public final class ViewUtils {

    /** The entries of an enum, in the order of its values. */
    public static <E extends Enum<E>> EnumEntries<E> enumEntries(E[] values) {
        return EnumEntriesKt.enumEntries(values);
    }
}
