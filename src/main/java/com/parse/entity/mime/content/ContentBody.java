package com.parse.entity.mime.content;

import java.io.OutputStream;

/**
 * MIME protocol uses sets of MIME messages to create multipart/mixed messages
 * which can contain a mixture of text, audio, image, video, and other types of content.
 *
 */
public interface ContentBody extends ContentDescriptor {

	/**
	 * Gets the filename of this part.
	 * @return the filename of this part.
	 */
	String getFileName();
	
	/**
	 * Writes the body content to the specified output stream.
	 * 
	 * @param out the output stream to write to.
	 */
	void writeTo(OutputStream out);
}
