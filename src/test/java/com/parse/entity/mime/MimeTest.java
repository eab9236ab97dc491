/*
 * Unit tests for the mime helpers. HeaderGroup is checked for case-insensitive lookup, insertion
 * order, null skipping and toString. ByteArrayBody is checked for writing its bytes unchanged,
 * binary transfer encoding and no charset. The tests also cover refused operations: iterator
 * remove, unknown or null names, and null constructor arguments.
 */
package com.parse.entity.mime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.parse.entity.mime.content.ByteArrayBody;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class MimeTest {

    @Test
    public void headerGroup() {
        Header type = new Header("Content-Type", "text/plain");
        Header first = new Header("X-Note", "first");
        Header second = new Header("x-note", "second");
        HeaderGroup group = new HeaderGroup();
        group.addHeader(type);
        group.addHeader(first);
        // A null header is ignored: it is missing from both the iteration and the string below.
        group.addHeader(null);
        group.addHeader(second);

        assertSame(type, group.getFirstHeader("CONTENT-TYPE"));
        // Both X-Note and x-note match; the first one added is returned.
        assertSame(first, group.getFirstHeader("x-NOTE"));
        List<Header> all = new ArrayList<Header>();
        group.forEach(all::add);
        assertEquals(Arrays.asList(type, first, second), all);
        assertEquals("[Content-Type: text/plain, X-Note: first, x-note: second]", group.toString());
    }

    @Test
    public void byteArrayBody() {
        // Includes 0 and -1 so the check covers bytes outside any text range.
        byte[] data = {72, 105, 0, -1};
        ByteArrayBody body = new ByteArrayBody(data, "application/octet-stream", "hi.bin");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        body.writeTo(out);

        assertArrayEquals(data, out.toByteArray());
        assertEquals("application/octet-stream", body.getMimeType());
        assertEquals("hi.bin", body.getFileName());
        // Content length is the array size, 4 bytes.
        assertEquals(4, body.getContentLength());
        assertNull(body.getCharset());
        assertEquals("binary", body.getTransferEncoding());
    }

    @Test
    public void refusals() {
        HeaderGroup group = new HeaderGroup();
        group.addHeader(new Header("A", "1"));
        Iterator<Header> it = group.iterator();
        it.next();
        assertThrows(UnsupportedOperationException.class, it::remove);
        assertNull(group.getFirstHeader("B"));
        // A null name gives null rather than an exception.
        assertNull(group.getFirstHeader(null));

        // A null mime type and null data are each refused in the constructor.
        assertThrows(IllegalArgumentException.class, () -> new ByteArrayBody(new byte[0], null, "f"));
        assertThrows(IllegalArgumentException.class, () -> new ByteArrayBody(null, "text/plain", "f"));
    }
}
