package seeme.commons.io.export;

/**
 * A model could not be exported (unknown format, missing image writer, failed rendering, ...).
 * The message is meant for the user.
 */
public class ExportException extends Exception {

	private static final long serialVersionUID = 4460113578923165291L;

	/**
	 * @param aMessage what went wrong, for the user
	 */
	public ExportException(String aMessage) {
		super(aMessage);
	}

	/**
	 * @param aMessage what went wrong, for the user
	 * @param aCause the failure behind it
	 */
	public ExportException(String aMessage, Throwable aCause) {
		// The cause keeps the technical detail for logging. The message stays the text for the
		// user.
		super(aMessage, aCause);
	}
}
