package seeme.io.repository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * More than one installed repository may open the given path; the user has to choose one of
 * them.
 */
public class MultipleRepositoriesException extends Exception {

	private static final long serialVersionUID = 5904519446153046045L;

	private final List<String> itsRepositoryIds;

	/**
	 * @param aPath the path
	 * @param aRepositoryIds the ids of the repositories that may open it
	 */
	public MultipleRepositoriesException(String aPath, List<String> aRepositoryIds) {
		// The ids appear in the message in List.toString form, e.g. "[a, b]".
		super("Several repositories can open '" + aPath + "': " + aRepositoryIds);
		// The ids are copied and wrapped, so later changes to the caller's list do not show and
		// getRepositoryIds() cannot be used to change them.
		itsRepositoryIds = Collections.unmodifiableList(new ArrayList<String>(aRepositoryIds));
	}

	/**
	 * @return the ids of the repositories that may open the path
	 */
	public List<String> getRepositoryIds() {
		return itsRepositoryIds;
	}
}
