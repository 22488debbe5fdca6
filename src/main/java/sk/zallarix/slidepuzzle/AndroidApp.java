/*
 * Application subclass that keeps itself in a static field for getInstance. On the first launch it
 * writes the default level data, then clears the first-run flag.
 */
package sk.zallarix.slidepuzzle;

import base.BaseApp;

import common.PreferenceStore;

import game.LevelManager;

import org.json.JSONException;

public class AndroidApp extends BaseApp {
    private static AndroidApp instance;
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        boolean isFirst = PreferenceStore.getInstance().getBoolean("first_app_run", true);
        if (isFirst) {
            try {
                // If initDefaults throws, the flag is left true, so setup runs again on the next
                // start.
                LevelManager.initDefaults();
                PreferenceStore.getInstance().putBoolean("first_app_run", false);
            } catch (JSONException ignored) {
            }
        }
    }
    public static AndroidApp getInstance() {
        return instance;
    }
}
