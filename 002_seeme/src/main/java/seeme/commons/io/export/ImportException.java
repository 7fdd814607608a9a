package seeme.commons.io.export;

/**
 * A model could not be imported from a stream (unreadable content, unknown format, ...). The
 * message is meant for the user.
 */
public class ImportException extends Exception {

	private static final long serialVersionUID = -2916482570713448301L;

	/**
	 * @param aMessage what went wrong, for the user
	 */
	public ImportException(String aMessage) {
		super(aMessage);
	}

	/**
	 * @param aMessage what went wrong, for the user
	 * @param aCause the failure behind it
	 */
	public ImportException(String aMessage, Throwable aCause) {
		// The cause keeps the technical detail for logging. The message stays the text for the
		// user.
		super(aMessage, aCause);
	}
}
