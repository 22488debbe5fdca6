/*
 * A single eagerly created instance reads and writes the SharedPreferences file named
 * "preferences", looked up through BaseApp's stored context on every call, so BaseApp.onCreate
 * must have run first. Writes use apply, which updates memory at once and persists in the
 * background. JSON values are stored as their string form and parsed back on each read.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

import base.BaseApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's key-value store, kept in its SharedPreferences so values outlive the process.
 */
public class PreferenceStore {
    private static final PreferenceStore instance = new PreferenceStore();

    public static PreferenceStore getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        return BaseApp.getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public void putJson(String key, JSONObject value) {
        preferences().edit().putString(key, value.toString()).apply();
    }

    /**
     * A missing key gives an empty object.
     */
    public JSONObject getJson(String key) throws JSONException {
        return new JSONObject(preferences().getString(key, "{}"));
    }
}
