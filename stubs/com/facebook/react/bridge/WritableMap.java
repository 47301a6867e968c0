// Stand-in for React Native's WritableMap: a plain ordered Java map whose toString shows its entries.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;

/**
 * A concrete LinkedHashMap here, where React Native's WritableMap is an interface.
 */
public class WritableMap extends LinkedHashMap<String, Object> {
    public void putString(String key, String value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putArray(String key, WritableArray value) {
        put(key, value);
    }

    public void putMap(String key, WritableMap value) {
        put(key, value);
    }
}
