/*
 * Holds one shared US-ASCII Charset, looked up by name when the class loads.
 */
package com.parse.entity.mime;

import java.nio.charset.Charset;

public final class MimeConstants {
    public static final Charset ASCII = Charset.forName("US-ASCII");
}
