// Stand-in for the Flutter engine's binding of a plugin to the app's activity, which can't be had
// here: only the members that are called. The host that attaches the plugin implements it.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {

    Activity getActivity();
}
