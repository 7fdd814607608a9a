package seeme.io.export;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import seeme.commons.io.SeeMeFileFilter;
import seeme.commons.io.export.IImportOptions;
import seeme.commons.io.export.ImportException;
import seeme.gui.SeeMeModel;

/**
 * Reads a model from a stream in one format. Importers are services registered under
 * {@link #SERVICE_NAME}; the import manager lists them by {@link #getID()}.
 */
public interface IImporter {

	/**
	 * The full class name of this interface, so importers register under
	 * "seeme.io.export.IImporter"; the import manager keys them by getID, so two with one id leave
	 * only the later one.
	 */
	String SERVICE_NAME = IImporter.class.getName();

	/**
	 * @return the id of the format, e.g. "som"
	 */
	String getID();

	String getName();

	/**
	 * @return a description for the user, may be null
	 */
	String getDescription();

	/**
	 * @return the filter of the files this importer reads, or null
	 */
	SeeMeFileFilter getFileFilter();

	/**
	 * Gives the importer the chance to set up the options panel of the open dialog.
	 */
	void adjustOptions(IImportOptionsPanel aPanel);

	/**
	 * Reads a model.
	 * 
	 * @param anIn the stream to read; it is not closed
	 * @param anOptions the import options
	 * @param aSourceUrl where the stream comes from, or null
	 * @return the model with its editor state (grid)
	 * @throws ImportException if the content is not a model of this format
	 * @throws IOException if reading fails
	 */
	SeeMeModel read(InputStream anIn, IImportOptions anOptions, URL aSourceUrl)
			throws ImportException, IOException;
}
