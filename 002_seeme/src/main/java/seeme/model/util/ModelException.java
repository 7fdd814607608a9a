package seeme.model.util;

/**
 * Thrown when a model cannot be copied or restored.
 */
public class ModelException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The cause is kept so the failure behind a copy or restore shows in the stack trace.
	 */
	public ModelException(final Throwable aCause) {
		super(aCause);
	}

	public ModelException(final String aMessage) {
		super(aMessage);
	}
}
