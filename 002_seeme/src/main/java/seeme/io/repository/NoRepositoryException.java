package seeme.io.repository;

/**
 * No installed repository may open the given path.
 */
public class NoRepositoryException extends Exception {

	/**
	 * A fixed serial number keeps serialized instances readable while the fields stay the same.
	 */
	private static final long serialVersionUID = -6380622569129811744L;

	/**
	 * @param aPath the path no repository takes
	 */
	public NoRepositoryException(String aPath) {
		super("No repository can open '" + aPath + "'.");
	}
}
