package seeme.commons.io.update;

/**
 * Finds out whether a newer SeeMe release than the running one is available and tells the user.
 */
public interface IUpdateManager {

	/**
	 * Compares the running release with the newest one available and tells the user the result.
	 */
	void checkForUpdate();
}
