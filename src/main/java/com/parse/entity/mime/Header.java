package com.parse.entity.mime;

/**
 * One MIME header field: a name, which HeaderGroup keys on, and its value.
 */
public class Header {

    /**
     * The name is kept as given, with no case change.
     */
    private final String name;
    private final String value;

    public Header(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Gives the header line form, e.g. "Content-Type: text/plain".
     */
    public String toString() {
        return this.name + ": " + this.value;
    }
}
