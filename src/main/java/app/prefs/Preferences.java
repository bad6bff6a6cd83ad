/*
 * Wraps the one SharedPreferences instance chosen at construction and forwards typed reads and
 * writes to it. Each single-key write opens its own editor and applies it, while putAll gathers
 * many keys into one editor and applies them together.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import util.ActivityStackManager;

/**
 * Typed access to one SharedPreferences file: the default one through DefaultStorage, or a named
 * file.
 */
public class Preferences {
    /**
     * Fixed for the object's life, so every method reads or edits this same file.
     */
    private final SharedPreferences preferences;

    public Preferences(DefaultStorage storage) {
        preferences = storage.open();
    }

    public Preferences(String name) {
        // Needs ActivityStackManager to hold a context already, and opens the named file in
        // private mode.
        preferences = ActivityStackManager.getInstance().getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply() queues the disk write and returns at once, and getInt on this object sees the
        // new value immediately.
        preferences.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * Writes every entry in one commit: Integer, Boolean, Long and Float values by type, anything
     * else as its string; a null value removes the key.
     */
    public void putAll(Map<String, ?> values) {
        SharedPreferences.Editor editor = preferences.edit();
        // The null check must come before the type checks, since the final branch calls toString.
        // For example, a Double 1.5 fits no typed branch, so it is stored as the string "1.5" and
        // must be read back with getString.
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                editor.remove(entry.getKey());
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else {
                editor.putString(entry.getKey(), value.toString());
            }
        }
        editor.apply();
    }
}
