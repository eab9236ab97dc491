package com.parse.entity.mime.content;

/**
 * A content descriptor provides meta information for a content body.
 *
 */
public interface ContentDescriptor {
    
    /**
     * Returns the MIME type of this content body. Usually it consists of the
     * MIME type and sub type separated with the '/' character. Additional
     * content type parameters such as {@code charset} should be provided
     * via the {@link #getCharset()} method.
     * 
     * @return mime type
     */
    String getMimeType();

    /**
     * Returns the value of the {@code charset} content type parameter
     * if available.
     * 
     * @return charset or {@code null} if not specified.
     */
    String getCharset();

    /**
     * Returns the content transfer encoding of the content body.
     * 
     * @return content transfer encoding.
     */
    String getTransferEncoding();

    /**
     * Content length.
     * @return long
     */
    long getContentLength();

}
