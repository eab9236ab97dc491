/*
 * Stores a MIME type string and splits it at the first '/' into media type and subtype. Subclasses
 * such as ByteArrayBody supply the data, file name and transfer encoding.
 */
package com.parse.entity.mime.content;

/**
 * An abstract superclass for content bodies that implements common functionality.
 *
 */
public abstract class AbstractContentBody implements ContentBody {

    private final String mimeType;
    private final String mediaType;
    private final String subType;
    
    public AbstractContentBody(final String mimeType) {
        super();
        if (mimeType == null) {
            throw new IllegalArgumentException("MIME type may not be null");
        }
        this.mimeType = mimeType;
        // "image/png" gives "image" and "png"; "text" gives media type "text" and a null subtype.
        int i = mimeType.indexOf('/');
        if (i != -1) {
            this.mediaType = mimeType.substring(0, i);
            this.subType = mimeType.substring(i + 1);
        } else {
            this.mediaType = mimeType;
            this.subType = null;
        }
    }

    public String getMimeType() {
        return this.mimeType;
    }
}
