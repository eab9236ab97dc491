package com.parse.entity.mime;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A class for combining a set of headers.
 * This class allows for multiple headers with the same name.
 *
 */
public class HeaderGroup implements Iterable<Header> {

    /**
     * All headers in insertion order, duplicates included; iterator and toString read this list.
     */
    private final List<Header> headers;
    /**
     * Keyed by lower-cased name, so lookups ignore case; each list keeps that name's headers in
     * insertion order.
     */
    private final Map<String,List<Header>> headersByName;

    public HeaderGroup() {
        super();
        this.headers = new LinkedList<Header>();
        this.headersByName = new HashMap<String,List<Header>>();
    }

    public void addHeader(final Header header) {
        // A null header is ignored without error.
        if (header == null) {
            return;
        }
        // Locale.US keeps lower-casing independent of the default locale, where Turkish would map
        // "I" differently.
        String key = header.getName().toLowerCase(Locale.US);
        List<Header> headersWithName = headersByName.get(key);
        if (headersWithName == null) {
            headersWithName = new LinkedList<Header>();
            headersByName.put(key, headersWithName);
        }
        headersWithName.add(header);
        headers.add(header);
    }

    /**
     * Gets the first header with the given name.
     *
     * @param name the name of the header being sought
     * @return the first header whose name property equals
     * {@code name} or {@code null} if no such header exists
     */
    public Header getFirstHeader(final String name) {
        Header result = null;
        if (name == null) {
            return result;
        }
        // Same key rule as addHeader, so "Content-Type" finds a header added as "content-type".
        String key = name.toLowerCase(Locale.US);
        List<Header> headersWithName = headersByName.get(key);
        if (headersWithName != null && !headersWithName.isEmpty()) {
            result = headersWithName.get(0);
        }
        return result;
    }

    public Iterator<Header> iterator() {
        // The read-only view makes remove() throw UnsupportedOperationException, which keeps the
        // list and the map in step.
        return Collections.unmodifiableList(headers).iterator();
    }

    public String toString() {
        return headers.toString();
    }

}
