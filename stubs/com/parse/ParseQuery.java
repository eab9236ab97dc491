// Stand-in for the Parse SDK: ParseQuery, a query over one class of the in-process store
// (LocalServer). Constraints are combined with AND; results come in save order, at most the limit
// (100 unless set). The "InBackground" forms run the query at once and tell the callback on the
// main looper.
package com.parse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class ParseQuery<T extends ParseObject> {
    private interface Constraint {
        boolean matches(LocalServer.Record record);
    }

    private final String className;
    private final List<Constraint> constraints = new ArrayList<Constraint>();
    private int limit = 100;

    private ParseQuery(String className) {
        this.className = className;
    }

    public static <T extends ParseObject> ParseQuery<T> getQuery(String className) {
        return new ParseQuery<T>(className);
    }

    public ParseQuery<T> whereEqualTo(final String key, final Object value) {
        constraints.add(new Constraint() {
            public boolean matches(LocalServer.Record record) {
                return same(record.value(key), value);
            }
        });
        return this;
    }

    public ParseQuery<T> whereContainedIn(final String key, Collection<?> values) {
        final List<Object> copy = new ArrayList<Object>(values);
        constraints.add(new Constraint() {
            public boolean matches(LocalServer.Record record) {
                Object actual = record.value(key);
                for (Object value : copy) {
                    if (same(actual, value)) return true;
                }
                return false;
            }
        });
        return this;
    }

    public ParseQuery<T> whereGreaterThan(final String key, final Object value) {
        constraints.add(new Constraint() {
            public boolean matches(LocalServer.Record record) {
                Integer order = compare(record.value(key), value);
                return order != null && order > 0;
            }
        });
        return this;
    }

    public ParseQuery<T> setLimit(int limit) {
        // There is no upper cap here; the real server allows at most 1000.
        this.limit = limit;
        return this;
    }

    @SuppressWarnings("unchecked")
    public List<T> find() throws ParseException {
        List<T> results = new ArrayList<T>();
        for (LocalServer.Record record : LocalServer.records(className)) {
            if (limit >= 0 && results.size() >= limit) break;
            if (matchesAll(record)) results.add((T) LocalServer.toObject(record));
        }
        return results;
    }

    public void findInBackground(final FindCallback<T> callback) {
        List<T> results = null;
        ParseException error = null;
        try {
            results = find();
        } catch (ParseException e) {
            error = e;
        }
        final List<T> resultList = results;
        final ParseException resultError = error;
        LocalServer.deliver(new Runnable() {
            public void run() {
                callback.done(resultList, resultError);
            }
        });
    }

    public T getFirst() throws ParseException {
        int savedLimit = limit;
        limit = 1;
        List<T> results;
        try {
            results = find();
        } finally {
            limit = savedLimit;
        }
        if (results.isEmpty()) {
            throw new ParseException(ParseException.OBJECT_NOT_FOUND, "no results found for query");
        }
        return results.get(0);
    }

    public void getFirstInBackground(final GetCallback<T> callback) {
        T result = null;
        ParseException error = null;
        try {
            result = getFirst();
        } catch (ParseException e) {
            error = e;
        }
        final T resultObject = result;
        final ParseException resultError = error;
        LocalServer.deliver(new Runnable() {
            public void run() {
                callback.done(resultObject, resultError);
            }
        });
    }

    /** The object of this class with the given id that matches the constraints. */
    @SuppressWarnings("unchecked")
    public T get(String objectId) throws ParseException {
        for (LocalServer.Record record : LocalServer.records(className)) {
            if (record.objectId.equals(objectId) && matchesAll(record)) {
                return (T) LocalServer.toObject(record);
            }
        }
        throw new ParseException(ParseException.OBJECT_NOT_FOUND, "no results found for query");
    }

    private boolean matchesAll(LocalServer.Record record) {
        for (Constraint constraint : constraints) {
            if (!constraint.matches(record)) return false;
        }
        return true;
    }

    /** Equality as the server sees it: numbers by value, whatever their Java type. */
    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    /** Order of two values of one kind (numbers, dates, strings); null when they don't compare. */
    private static Integer compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return null;
    }
}
