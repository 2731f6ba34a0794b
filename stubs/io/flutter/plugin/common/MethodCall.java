// Stand-in for the Flutter engine's MethodCall, which can't be had here: the name of the called method.
package io.flutter.plugin.common;

public final class MethodCall {
    public final String method;

    public MethodCall(String method) {
        this.method = method;
    }
}
