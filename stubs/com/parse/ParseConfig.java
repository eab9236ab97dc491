// Stand-in for the Parse SDK: ParseConfig, the app's server-side settings. The "server" values
// are what a run or test puts with putServerValue; getInBackground fetches them into the current
// (cached) config, which starts empty.
package com.parse;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParseConfig {
    private static final Map<String, Object> serverValues = new LinkedHashMap<String, Object>();
    private static ParseConfig currentConfig = new ParseConfig(Collections.<String, Object>emptyMap());

    private final Map<String, Object> values;

    private ParseConfig(Map<String, Object> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<String, Object>(values));
    }

    /** For a run or test: sets (or with null removes) a value on the stand-in server. */
    public static void putServerValue(String key, Object value) {
        synchronized (serverValues) {
            if (value == null) {
                serverValues.remove(key);
            } else {
                serverValues.put(key, value);
            }
        }
    }

    public static synchronized ParseConfig getCurrentConfig() {
        return currentConfig;
    }

    /** Fetches the server values at once; the callback is told on the main looper. */
    public static void getInBackground(final ConfigCallback callback) {
        // This fetch never fails, unlike the real network fetch, which can pass a ParseException
        // to the callback.
        final ParseConfig fetched;
        synchronized (serverValues) {
            fetched = new ParseConfig(serverValues);
        }
        synchronized (ParseConfig.class) {
            currentConfig = fetched;
        }
        if (callback != null) {
            LocalServer.deliver(new Runnable() {
                public void run() {
                    callback.done(fetched, null);
                }
            });
        }
    }

    public Object get(String key) {
        return values.get(key);
    }

    public int getInt(String key, int defaultValue) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String key) {
        Object value = values.get(key);
        return value instanceof List ? (List<T>) value : null;
    }

    @Override
    public String toString() {
        return "ParseConfig" + values;
    }
}
