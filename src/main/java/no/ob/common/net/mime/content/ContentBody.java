package no.ob.common.net.mime.content;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Content part of an entity streamed to an output stream.
 */
public interface ContentBody extends ContentDescriptor {

	/**
	 * Returns file name of the content body. 
	 * 
	 * @return file name of the content body or {@code null}
	 *   if the content body is not bound to any specific file name 
	 */
	public String getFilename();

	/**
	 * Writes the content to the given output stream.
	 * 
	 * @param out the output stream.
	 * @throws IOException
	 */
	void writeTo(final OutputStream out) throws IOException;

}
