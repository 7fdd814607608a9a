package seeme.commons.io.export;

import seeme.commons.utils.IProgressListener;

/**
 * What an export shall produce: the exporter to use and who is told of its progress.
 */
public interface IExportOptions {

	/**
	 * @return the id under which the exporter to use is registered, e.g. "png"
	 */
	String getExporterID();

	/**
	 * @return the listener told of the export's progress
	 */
	IProgressListener getProgressListener();
}
