/*
 * Builds the headers of one form-data file part from a ByteArrayBody's file name, MIME type and
 * transfer encoding and prints the header group, two lookups and the body's details. It then
 * writes the body into a byte buffer and prints the written bytes as ASCII text.
 */
package com.parse.entity.mime.example;

import com.parse.entity.mime.Header;
import com.parse.entity.mime.HeaderGroup;
import com.parse.entity.mime.MimeConstants;
import com.parse.entity.mime.content.ByteArrayBody;

import java.io.ByteArrayOutputStream;

/**
 * Builds the headers and the body of one file part with the MIME helper and prints them.
 */
public class MimeExample {

    public static void main(String[] args) {
        // The body holds the ASCII bytes of the text, so its written form can be printed back with
        // the same charset.
        ByteArrayBody body = new ByteArrayBody("Hello, MIME!".getBytes(MimeConstants.ASCII), "text/plain", "hello.txt");

        HeaderGroup headers = new HeaderGroup();
        headers.addHeader(new Header("Content-Disposition", "form-data; name=\"file\"; filename=\"" + body.getFileName() + "\""));
        headers.addHeader(new Header("Content-Type", body.getMimeType()));
        headers.addHeader(new Header("Content-Transfer-Encoding", body.getTransferEncoding()));
        headers.addHeader(new Header("X-Note", "first"));
        headers.addHeader(new Header("x-note", "second"));

        System.out.println("Headers: " + headers);
        System.out.println("First content-type: " + headers.getFirstHeader("content-type"));
        System.out.println("First X-NOTE: " + headers.getFirstHeader("X-NOTE"));
        System.out.println("Body: " + body.getMimeType() + ", " + body.getFileName() + ", "
                + body.getContentLength() + " bytes, charset " + body.getCharset());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writing into an in-memory stream lets the exact bytes the body emits be printed.
        body.writeTo(out);
        System.out.println("Written: " + new String(out.toByteArray(), MimeConstants.ASCII));
    }
}
