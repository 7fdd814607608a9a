package seeme.io.cme;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Set;

import seeme.commons.model.IModel;

/**
 * Reads and writes the native .cme format (format id "cme-inner"): the serialized model, with
 * everything it holds (elements, texts, dividers, snapshots, ...) but without its views and
 * listeners.
 */
public final class CMEUtils {

	private CMEUtils() {
	}

	/**
	 * Writes the model; the stream is flushed, not closed.
	 * 
	 * @return the extensions of extra resources written beside the model: none, the raw format
	 *         keeps everything in the one stream
	 */
	public static Set<String> writeModel_cmeRaw(OutputStream anOut, IModel aModel) throws IOException {
		// Every call writes a fresh object stream header; readModel_cmeRaw reads exactly one
		// header and one object.
		ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(anOut));
		out.writeObject(aModel);
		// Flushing pushes the buffered bytes through to anOut, which stays open for the caller to
		// close.
		out.flush();
		return Collections.emptySet();
	}

	/**
	 * Reads a model written by {@link #writeModel_cmeRaw(OutputStream, IModel)}.
	 * 
	 * @param aType the type the model must have
	 * @throws IOException if the stream holds no model of that type
	 */
	public static <T> T readModel_cmeRaw(InputStream anIn, Class<T> aType) throws IOException {
		// The buffer may read ahead past the model, so anIn should not be read further after this
		// call.
		ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(anIn));
		try {
			Object read = in.readObject();
			// A null or an object of another type becomes an IOException, like a class that cannot
			// be found.
			if (!aType.isInstance(read)) {
				throw new IOException("The file holds no model but " + (read == null ? "nothing" : read.getClass().getName()) + ".");
			}
			return aType.cast(read);
		} catch (ClassNotFoundException e) {
			throw new IOException("The file holds an unknown kind of model: " + e.getMessage(), e);
		}
	}
}
