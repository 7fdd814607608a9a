package seeme.commons.io;

import java.io.File;
import java.io.Serializable;

import org.apache.commons.lang.ObjectUtils;

/**
 * Where a model lives: its absolute path (or URL) inside a repository, and the id of that
 * repository. Two SeeMeURLs are equal if path and repository id are. The template file is the
 * local file the repository uses for the model; it does not take part in equality. Serializable
 * because the opened model (SeeMeModel) that holds it is.
 */
public final class SeeMeURL implements Serializable {

	private static final long serialVersionUID = -5208390637412951187L;

	private final String itsAbsolutePath;
	private final String itsRepositoryId;
	/**
	 * Not final and not part of equals or hashCode, so changing it does not affect equality or a
	 * SeeMeURL's place in a hash set.
	 */
	private File itsTemplateFile;

	private SeeMeURL(String aAbsolutePath, String aRepositoryId, File aTemplateFile) {
		itsAbsolutePath = aAbsolutePath;
		itsRepositoryId = aRepositoryId;
		itsTemplateFile = aTemplateFile;
	}

	/**
	 * @param aAbsolutePath path of the model inside the repository
	 * @param aRepositoryId id of the repository
	 * @return a SeeMeURL without template file
	 */
	public static SeeMeURL newInstance(String aAbsolutePath, String aRepositoryId) {
		return new SeeMeURL(aAbsolutePath, aRepositoryId, null);
	}

	/**
	 * @param aAbsolutePath path of the model inside the repository
	 * @param aRepositoryId id of the repository
	 * @param aTemplateFile local file of the model, may be null
	 * @return the SeeMeURL
	 */
	public static SeeMeURL newInstance(String aAbsolutePath, String aRepositoryId,
			File aTemplateFile) {
		return new SeeMeURL(aAbsolutePath, aRepositoryId, aTemplateFile);
	}

	public String getAbsolutePath() {
		return itsAbsolutePath;
	}

	public String getRepositoryId() {
		return itsRepositoryId;
	}

	public File getTemplateFile() {
		return itsTemplateFile;
	}

	public void setTemplateFile(File aTemplateFile) {
		itsTemplateFile = aTemplateFile;
	}

	@Override
	public boolean equals(Object aObj) {
		if (!(aObj instanceof SeeMeURL)) {
			return false;
		}
		SeeMeURL other = (SeeMeURL) aObj;
		// ObjectUtils.equals is null-safe: two null paths or two null ids count as equal.
		return ObjectUtils.equals(itsAbsolutePath, other.itsAbsolutePath)
				&& ObjectUtils.equals(itsRepositoryId, other.itsRepositoryId);
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals. ObjectUtils.hashCode gives 0 for null.
		return 31 * ObjectUtils.hashCode(itsAbsolutePath) + ObjectUtils.hashCode(itsRepositoryId);
	}

	/**
	 * @return "[path][repository id]", the form in which the used files are stored
	 */
	@Override
	public String toString() {
		// Null fields appear as "null", e.g. "[/a/model.som][null]".
		return "[" + itsAbsolutePath + "][" + itsRepositoryId + "]";
	}
}
