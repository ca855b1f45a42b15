/*
 * Mutable builder of keyed settings that keeps the first value put for each key and becomes an
 * ImmutableSettings through build(). Boolean lookups fall back to a default when a key is missing
 * or holds something other than a Boolean.
 */
package TelveTra;

import java.util.Hashtable;

public class Settings {

    private Hashtable<SettingKey, Object> values;

    public Settings() {
        values = new Hashtable<>();
    }

    /**
     * A second put for the same key is ignored: put(k, true) then put(k, false) leaves true.
     * Hashtable throws a NullPointerException for a null key or value.
     */
    public Settings put(SettingKey key, Object value) {
        putIfAbsent(key, value);
        return this;
    }

    public boolean getBoolean(SettingKey key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(SettingKey key, boolean defaultValue) {
        Object value = lookup(key);
        // Only a real Boolean counts; a String "true" yields the default.
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        return defaultValue;
    }

    public ImmutableSettings build() {
        return new ImmutableSettings(this);
    }

    private void putIfAbsent(SettingKey key, Object value) {
        if (!values.containsKey(key)) {
            values.put(key, value);
        }
    }

    private Object lookup(SettingKey key) {
        if (values.containsKey(key)) {
            return values.get(key);
        }
        return null;
    }
}
