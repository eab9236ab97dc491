// Stand-in for the Parse SDK: ParseObject, a keyed object of one class that is saved to, found in
// and deleted from the in-process store (LocalServer) that stands in for the game's Parse server.
package com.parse;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParseObject {
    private final String className;
    private final Map<String, Object> data = new LinkedHashMap<String, Object>();
    private String objectId;
    private Date createdAt;
    private Date updatedAt;

    public ParseObject(String className) {
        if (className == null || className.length() == 0) {
            throw new IllegalArgumentException("a ParseObject needs a class name");
        }
        this.className = className;
    }

    String className() {
        return className;
    }

    Map<String, Object> data() {
        return data;
    }

    void setServerFields(String objectId, Date createdAt, Date updatedAt) {
        this.objectId = objectId;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    /** Sets a value; a null value removes the key. */
    public void put(String key, Object value) {
        if (key == null) throw new IllegalArgumentException("key may not be null");
        // The real SDK throws IllegalArgumentException for a null value.
        if (value == null) {
            data.remove(key);
        } else {
            data.put(key, value);
        }
    }

    public Object get(String key) {
        return data.get(key);
    }

    public String getString(String key) {
        Object value = data.get(key);
        return value instanceof String ? (String) value : null;
    }

    public int getInt(String key) {
        Object value = data.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public byte[] getBytes(String key) {
        Object value = data.get(key);
        return value instanceof byte[] ? (byte[]) value : null;
    }

    public boolean containsKey(String key) {
        return data.containsKey(key);
    }

    public boolean has(String key) {
        return containsKey(key);
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void save() throws ParseException {
        LocalServer.save(this);
    }

    /** Saves at once (the in-process server is always reachable). */
    public void saveInBackground() {
        LocalServer.save(this);
    }

    /** Saves at once; the callback is told on the main looper. */
    public void saveInBackground(final SaveCallback callback) {
        LocalServer.save(this);
        LocalServer.deliver(new Runnable() {
            public void run() {
                callback.done(null);
            }
        });
    }

    /** Saves at once (the in-process server is always reachable). */
    public void saveEventually() {
        LocalServer.save(this);
    }

    public void deleteInBackground() {
        // Deletes at once on the calling thread and cannot fail.
        LocalServer.delete(this);
    }

    /** Deletes the objects at once; the callback, if any, is told on the main looper. */
    public static <T extends ParseObject> void deleteAllInBackground(List<T> objects, final DeleteCallback callback) {
        for (T object : new ArrayList<T>(objects)) {
            LocalServer.delete(object);
        }
        if (callback != null) {
            LocalServer.deliver(new Runnable() {
                public void run() {
                    callback.done(null);
                }
            });
        }
    }

    @Override
    public String toString() {
        return className + "[" + objectId + "]" + data;
    }
}
