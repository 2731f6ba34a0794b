// Stand-in for the Flutter engine's MethodCall, which can't be had here: the name of the called method
// and its arguments, as the Dart side's codec would decode them (a map, a list, a value or null).
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method) {
        this(method, null);
    }

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The value under the key of a map argument; null when the arguments hold no map. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // A non-null list or single value gives null in this stub, unlike Flutter, which throws
        // ClassCastException.
        return arguments instanceof Map ? (T) ((Map<?, ?>) arguments).get(key) : null;
    }
}
