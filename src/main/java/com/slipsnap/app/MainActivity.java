/*
 * Keeps a map from channel name to the object that answers it, filled once in onCreate, and keeps
 * UpdateManager's static activity field set only while this activity is resumed.
 * UpdateManager.appContext is set before cleanupOldUpdates runs, and onResume sets the activity
 * before asking UpdateManager to launch any pending install.
 */
package com.slipsnap.app;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;

import unnamed.DispatchingCallback;
import unnamed.UpdateManager;

/** The app's start: registers the handlers that the engine calls, by channel name. */
public class MainActivity extends Activity {
    public final HashMap<String, Object> channels = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpdateManager.appContext = getApplicationContext();
        UpdateManager.cleanupOldUpdates(null);
        channels.put("storage", new DispatchingCallback(this, 0));
        // One UpdateManager instance answers both the update calls and the update/status stream.
        channels.put("update", UpdateManager.INSTANCE);
        channels.put("update/status", UpdateManager.INSTANCE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UpdateManager.activity = this;
        UpdateManager.launchPendingInstall();
    }

    @Override
    protected void onPause() {
        UpdateManager.activity = null;
        super.onPause();
    }
}
