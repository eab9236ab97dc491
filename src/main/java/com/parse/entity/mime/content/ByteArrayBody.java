package com.parse.entity.mime.content;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Binary content body.
 *
 */
public class ByteArrayBody extends AbstractContentBody {

    private final byte[] data;
    private final String fileName;
   

    /**
     * Creates a new ByteArrayBody.
     *
     * @param data the content of the file as a byte array
     * @param mimeType the MIME type of the file
     * @param fileName the name of the file
     */
    public ByteArrayBody(
            final byte[] data, 
            final String mimeType, 
            final String fileName) {
        super(mimeType);
        if (data == null) {
            throw new IllegalArgumentException("byte[] may not be null");
        }
        // The array is kept as passed, not copied, so later changes to it alter what writeTo
        // writes and what getContentLength reports.
        this.data = data;
        // fileName is not checked and may be null.
        this.fileName = fileName;
    }

    /**
     * Returns the name of the file.
     *
     * @return the name of the file
     */
    public String getFileName() {
        return fileName;
    }
    
    public void writeTo(final OutputStream out) {
        try {
            out.write(data);
        } catch (IOException ex) {
            // ContentBody.writeTo declares no checked exceptions, so the IOException escapes
            // unchanged and unwrapped.
            throw sneakyThrow(ex);
        }
    }

    public String getCharset() {
        return null;
    }

    public String getTransferEncoding() {
        return "binary";
    }

    public long getContentLength() {
        return data.length;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original exception is thrown as is. The return
        // type only lets callers write "throw".
        throw (T) thrown;
    }

}
