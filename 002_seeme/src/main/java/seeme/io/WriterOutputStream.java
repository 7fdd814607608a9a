package seeme.io;

import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * An output stream that decodes the UTF-8 bytes written to it, as java.util.prefs exports them,
 * and hands the characters to a writer at once, so nothing waits for a flush or close.
 */
public class WriterOutputStream extends org.apache.commons.io.output.WriterOutputStream {

	private static final int BUFFER_SIZE = 1024;

	@SuppressWarnings("deprecation")
	public WriterOutputStream(Writer aWriter) {
		// The last argument hands each decoded character to the writer at once instead of holding
		// it until flush or close.
		super(aWriter, StandardCharsets.UTF_8, BUFFER_SIZE, true);
	}
}
