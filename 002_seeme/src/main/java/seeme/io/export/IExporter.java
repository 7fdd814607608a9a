package seeme.io.export;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import seeme.commons.io.SeeMeFileFilter;
import seeme.commons.io.export.ExportException;
import seeme.commons.io.export.IExportOptions;
import seeme.commons.model.IModel;

/**
 * Service interface that DefaultExportManager looks up under SERVICE_NAME.
 */
public interface IExporter {

	/**
	 * The fully qualified interface name is the key for registration and lookup.
	 */
	String SERVICE_NAME = IExporter.class.getName();
	
	/**
	 * Key in the export manager's map, matched against IExportOptions.getExporterID(). A duplicate
	 * ID replaces the earlier exporter.
	 */
	String getID();

	/**
	 * Return the name of this exporter.
	 * 
	 * @return the name
	 */
	String getName();

	/**
	 * Return the description of this exporter
	 * 
	 * @return the description
	 */
	String getDescription();

	/**
	 * Return a file filter that could be used to filter a file chooser. This method can return always the same instance.
	 * 
	 * @return the same file filter instance or null, if no file filter should be made available.
	 */
	SeeMeFileFilter getFileFilter();

	/**
	 * Gives the exporter the possibility to adjust the options.
	 * 
	 * @param aPanel
	 *            the options panel
	 */
	void adjustOptions(IExportOptionsPanel aPanel);

	/**
	 * Export the model into the given output stream.
	 * 
	 * The exporter should throw an {@link ExportException} if the given options are not valid. An {@link IOException}
	 * should be thrown if an exception happened during writing.
	 * 
	 * @param aModel
	 *            the model to export
	 * @param aOut
	 *            the output stream to export this model to
	 * @param aExportOptions
	 *            the export options
	 * @param aSeeMeUrl
	 *            a url pointing to the file that is about to get written or null
	 * @throws IOException
	 *             io failed
	 */
	void export(IModel aModel, OutputStream aOut, IExportOptions aExportOptions, URL aSeeMeUrl)
			throws ExportException, IOException;

	/**
	 * Returns the content-type this exporter exports to.
	 * 
	 * @return the content-type
	 */
	String getContentType();

}
