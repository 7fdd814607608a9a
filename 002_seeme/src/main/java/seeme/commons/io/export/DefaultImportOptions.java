package seeme.commons.io.export;

/**
 * Import options set in code, for imports without a dialog (e.g. when a repository reads a
 * model in a given format).
 */
public class DefaultImportOptions implements IImportOptions {

	/**
	 * Null until setImporterID is called, and getImporterID returns it as it is.
	 */
	private String itsImporterID;

	@Override
	public String getImporterID() {
		return itsImporterID;
	}

	/**
	 * @param aImporterID the id under which the importer to use is registered
	 */
	public void setImporterID(String aImporterID) {
		itsImporterID = aImporterID;
	}
}
