package com.pos.sdk.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Key/value parameters, flattened as "k=v;k=v" for the service.
 */
public class PosParameters {
    private final LinkedHashMap<String, String> mMap = new LinkedHashMap<String, String>();

    public String flatten() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : mMap.entrySet()) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    public void unflatten(String flattened) {
        mMap.clear();
        if (flattened == null) {
            return;
        }
        for (String kv : flattened.split(";")) {
            int pos = kv.indexOf('=');
            if (pos > 0) {
                mMap.put(kv.substring(0, pos), kv.substring(pos + 1));
            }
        }
    }

    public void set(String key, int value) {
        mMap.put(key, Integer.toString(value));
    }

    public void set(String key, boolean value) {
        mMap.put(key, Boolean.toString(value));
    }

    public int getInt(String key) {
        String value = mMap.get(key);
        if (value == null) {
            return -1;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public boolean getBoolean(String key) {
        return "true".equals(mMap.get(key));
    }
}
