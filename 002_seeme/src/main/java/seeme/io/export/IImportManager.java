package seeme.io.export;

import java.util.Map;

import javax.swing.filechooser.FileFilter;

/**
 * Knows the installed importers. Registered in the context as "importManager".
 */
public interface IImportManager {

	/**
	 * @return the importers by their id
	 */
	Map<String, IImporter> getImporters();

	/**
	 * @return a filter that accepts the files of every importer
	 */
	FileFilter getAllImportsFileFilter();
}
