// Stand-in for the Parse SDK: the in-process "server" behind the Parse stand-in. It keeps every
// saved object as a record in memory (per class, in save order), the user passwords, and delivers
// "InBackground" callbacks on the main looper (as the SDK does), which a Robolectric test runs by
// idling the main looper.
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class LocalServer {
    /** One saved object as the server holds it. */
    static final class Record {
        final String className;
        final String objectId;
        final Date createdAt;
        Date updatedAt;
        Map<String, Object> data;

        Record(String className, String objectId, Date createdAt) {
            this.className = className;
            this.objectId = objectId;
            this.createdAt = createdAt;
        }

        /** The value a query sees for a key, including the built-in fields. */
        Object value(String key) {
            if ("objectId".equals(key)) return objectId;
            if ("createdAt".equals(key)) return createdAt;
            if ("updatedAt".equals(key)) return updatedAt;
            return data.get(key);
        }
    }

    private static final Map<String, Map<String, Record>> classes = new HashMap<String, Map<String, Record>>();
    private static final Map<String, String> passwords = new HashMap<String, String>();
    private static long lastTime;

    private LocalServer() {
    }

    /** Server time; strictly increasing so that "updated after" comparisons see every save. */
    private static Date now() {
        long t = System.currentTimeMillis();
        if (t <= lastTime) t = lastTime + 1;
        lastTime = t;
        return new Date(t);
    }

    private static String newObjectId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    private static Map<String, Record> table(String className) {
        Map<String, Record> table = classes.get(className);
        if (table == null) {
            table = new LinkedHashMap<String, Record>();
            classes.put(className, table);
        }
        return table;
    }

    /** Saves (creates or updates) the object and writes back its id and timestamps. */
    static synchronized void save(ParseObject object) {
        Map<String, Record> table = table(object.className());
        Record record = object.getObjectId() == null ? null : table.get(object.getObjectId());
        boolean created = record == null;
        if (created) {
            String id = object.getObjectId() != null ? object.getObjectId() : newObjectId();
            record = new Record(object.className(), id, now());
            table.put(id, record);
        }
        record.updatedAt = created ? record.createdAt : now();
        record.data = new LinkedHashMap<String, Object>(object.data());
        object.setServerFields(record.objectId, record.createdAt, record.updatedAt);
    }

    static synchronized void delete(ParseObject object) {
        if (object.getObjectId() != null) {
            table(object.className()).remove(object.getObjectId());
            passwords.remove(object.getObjectId());
        }
    }

    /** A snapshot of the records of one class, in save order. */
    static synchronized List<Record> records(String className) {
        return new ArrayList<Record>(table(className).values());
    }

    /** A fresh client-side object built from a server record. */
    static ParseObject toObject(Record record) {
        ParseObject object;
        if ("_User".equals(record.className)) {
            object = new ParseUser();
        } else if ("_Installation".equals(record.className)) {
            object = new ParseInstallation();
        } else {
            object = new ParseObject(record.className);
        }
        object.data().putAll(record.data);
        object.setServerFields(record.objectId, record.createdAt, record.updatedAt);
        return object;
    }

    static synchronized Record findUser(String username) {
        for (Record record : table("_User").values()) {
            if (username != null && username.equals(record.data.get("username"))) return record;
        }
        return null;
    }

    static synchronized void setPassword(String objectId, String password) {
        passwords.put(objectId, password);
    }

    static synchronized String password(String objectId) {
        return passwords.get(objectId);
    }

    /** Runs a callback on the main looper, or at once where there is no main looper. */
    static void deliver(Runnable callback) {
        Looper main = Looper.getMainLooper();
        if (main == null) {
            callback.run();
        } else {
            new Handler(main).post(callback);
        }
    }
}
