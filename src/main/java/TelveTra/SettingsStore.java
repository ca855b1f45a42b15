/*
 * Keeps string settings in memory, with one shared store per partition key held in a static map.
 * getInstance returns the existing store for a key or creates one under a lock, checking again
 * inside it so concurrent first calls get the same instance. Each store keeps its values in a
 * plain HashMap. accepts always returns true, while remove and the int setter have empty bodies.
 */
package TelveTra;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory settings store, shared per key.
 */
class SettingsStore implements SettingsProvider {
    private static final Object lock = new Object();
    private static final ConcurrentHashMap<String, SettingsStore> instances = new ConcurrentHashMap<String, SettingsStore>();
    private HashMap<String, String> values = new HashMap<>();

    /**
     * Returns the store for the given key, creating it on first use.
     * 
     * @param key A unique key that partitions the settings.
     */
    public static SettingsStore getInstance(String key) {
        // Keys already present are returned without taking the lock.
        if(instances.containsKey(key)) {
            return instances.get(key);
        } else {
            synchronized(lock) {
                if(instances.containsKey(key)) {
                    return instances.get(key);
                }
                SettingsStore instance = new SettingsStore();
                instances.put(key, instance);
                return instance;
            }
        }
    }

    @Override
    public boolean accepts(String key) throws Exception {
        return true;
    }

    @Override
    public void remove(String key) throws Exception {}

    @Override
    public void set(String key, int value) throws Exception {}
    @Override
    public String get(String key) throws Exception {
        // A missing key gives null.
        if(this.values.containsKey(key)) {
            return this.values.get(key);
        } else {
            return null;
        }
    }

    @Override
    public void set(String key, String value) throws Exception {
        this.values.put(key, value);
    }
}
