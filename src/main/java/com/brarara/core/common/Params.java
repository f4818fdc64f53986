package com.brarara.core.common;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The values handed to the next screen. Each value keeps its type (String, Integer, Long,
 * Boolean), and ActivityUtility puts every entry on the intent as an extra of that type under its
 * key, so the screen reads it back with getStringExtra, getIntExtra, getLongExtra or
 * getBooleanExtra. Putting a key again replaces its value.
 */
public class Params {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public static Params build() {
        return new Params();
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void put(String key, int value) {
        values.put(key, value);
    }

    public void put(String key, long value) {
        values.put(key, value);
    }

    public void put(String key, boolean value) {
        values.put(key, value);
    }

    /**
     * The keys in the order they were first put.
     */
    public Set<String> keySet() {
        return values.keySet();
    }

    /**
     * The value as put (String, Integer, Long or Boolean), or null for a key never put.
     */
    public Object get(String key) {
        return values.get(key);
    }
}
