// Stand-in for the Flutter engine's interface of plugins that use the app's activity, which can't
// be had here: only the members that are called. Whoever hosts the plugin, such as the app's
// start, attaches it to the activity, as the engine does once the app's activity is up.
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {

    void onAttachedToActivity(ActivityPluginBinding binding);
}
