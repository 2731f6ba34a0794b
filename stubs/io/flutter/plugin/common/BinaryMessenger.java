// Stand-in for the Flutter engine's messenger interface, which can't be had here: channels register
// their handlers on it by name. Messages are passed as objects, not encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Registers the handler for calls on the channel; null removes it. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
