/*
 * Wraps one SharedPreferences with single-line getters and setters. Each getter returns the given
 * default when the key is absent. Each single put opens its own editor and applies it, so several
 * puts mean several writes, while putAll gathers many values into one editor.
 */
package preference;

import android.content.SharedPreferences;

import java.util.Map;

/**
 * Typed access to one SharedPreferences file. AppSettings extends it, so callers may hold the
 * settings as a BasePreferences.
 */
public class BasePreferences {
    /**
     * Protected so subclasses can read and write keys that have no typed method here.
     */
    protected final SharedPreferences preferences;

    public BasePreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background.
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    /**
     * Writes every entry in one commit; values may be Boolean, Integer, Long, Float or String.
     */
    public void putAll(Map<String, ?> values) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            Object value = entry.getValue();
            // Values of any other type, and null values, match no branch and are silently left
            // out.
            if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof String) {
                editor.putString(entry.getKey(), (String) value);
            }
        }
        // A single apply covers every entry written above.
        editor.apply();
    }
}
