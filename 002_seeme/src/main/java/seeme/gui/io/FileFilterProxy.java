package seeme.gui.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import seeme.commons.io.SeeMeFileFilter;
import seeme.io.export.IExporter;
import seeme.io.export.IImporter;

/**
 * A file chooser filter that stands for an importer or exporter: it filters like the format's
 * file filter and tells which importer or exporter the user chose.
 */
public class FileFilterProxy extends FileFilter {

	private final IImporter itsImporter;

	private final IExporter itsExporter;

	private final SeeMeFileFilter itsFileFilter;

	public FileFilterProxy(IImporter anImporter, SeeMeFileFilter aFileFilter) {
		itsImporter = anImporter;
		itsExporter = null;
		itsFileFilter = aFileFilter;
	}

	public FileFilterProxy(IExporter anExporter, SeeMeFileFilter aFileFilter) {
		itsImporter = null;
		itsExporter = anExporter;
		itsFileFilter = aFileFilter;
	}

	/**
	 * @return the importer, or null for an exporter's filter
	 */
	public IImporter getImporter() {
		return itsImporter;
	}

	/**
	 * @return the exporter, or null for an importer's filter
	 */
	public IExporter getExporter() {
		return itsExporter;
	}

	@Override
	public boolean accept(File aFile) {
		// Filtering is left wholly to the format's filter; the importer or exporter plays no part
		// in it.
		return itsFileFilter.accept(aFile);
	}

	/**
	 * @return the format's name with the filter's pattern, e.g. "SeeMe XML (*.som)"
	 */
	@Override
	public String getDescription() {
		// Each constructor sets one of importer and exporter and leaves the other null, so the
		// name comes from whichever was given.
		String name = itsImporter != null ? itsImporter.getName() : itsExporter.getName();
		return name + " (*." + itsFileFilter.getExtension() + ")";
	}
}
