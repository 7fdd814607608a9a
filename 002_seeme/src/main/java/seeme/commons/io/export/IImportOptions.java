package seeme.commons.io.export;

/**
 * How a model shall be imported: the importer to use.
 */
public interface IImportOptions {

	/**
	 * @return the id under which the importer to use is registered, e.g. "som"
	 */
	String getImporterID();
}
