package seeme.io.repository;

/**
 * A resource of a repository could not be locked or unlocked (it is locked by someone else, or
 * the repository cannot lock at all).
 */
public class LockingException extends Exception {

	/**
	 * A fixed serial number keeps serialized instances readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 2093861733504815237L;

	public LockingException(String aMessage) {
		super(aMessage);
	}
}
