package seeme.gui.io;

import java.io.File;

import seeme.commons.io.SeeMeURL;

/**
 * A file exists at the URL a model is to be saved to; the user decides whether to overwrite it.
 */
public class SeeMeURLExists extends Exception {

	private static final long serialVersionUID = 6655405016569713447L;

	/**
	 * The file found at the URL, kept so the caller can ask the user before overwriting it.
	 */
	private final File itsFile;

	/**
	 * @param aSeeMeUrl the URL
	 * @param aFile the existing file at that URL
	 */
	public SeeMeURLExists(SeeMeURL aSeeMeUrl, File aFile) {
		super("Exists: " + aSeeMeUrl);
		itsFile = aFile;
	}

	public File getFile() {
		return itsFile;
	}
}
