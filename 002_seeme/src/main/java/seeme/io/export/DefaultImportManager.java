/*
 * Collects the importers from the service manager on each getImporters call into a fresh map
 * sorted by id, and offers one shared file filter over all of them. That filter keeps no state:
 * each accept and getDescription call asks getImporters again, so the current registrations always
 * count.
 */
package seeme.io.export;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.annotation.Resource;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.lang.StringUtils;

import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.system.service.IServiceManager;

/**
 * The import manager of the context (bean "importManager"): the importers are the services
 * registered under {@link IImporter#SERVICE_NAME}, looked up on every call.
 */
public class DefaultImportManager implements IImportManager {

	/**
	 * Accepts the files of every importer.
	 */
	private final class AllImportsFileFilter extends FileFilter {

		@Override
		public boolean accept(File aFile) {
			// A file is accepted as soon as one importer's filter accepts it; importers without a
			// filter are skipped, and with no importers nothing is accepted.
			for (IImporter importer : getImporters().values()) {
				if (importer.getFileFilter() != null && importer.getFileFilter().accept(aFile)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public String getDescription() {
			// The TreeSet drops duplicate extensions and sorts them, so two importers of "tif"
			// give one "*.tif" entry.
			Set<String> set = new TreeSet<String>();
			for (IImporter importer : getImporters().values()) {
				if (importer.getFileFilter() != null && importer.getFileFilter().getExtension() != null) {
					set.add("*." + importer.getFileFilter().getExtension());
				}
			}
			return SeeMeResourceGrabber.getText("FileFilterALLFORMATS", new Object[] { StringUtils.join(set, ", ") });
		}
	}

	@Resource
	private IServiceManager itsServiceManager;

	private final AllImportsFileFilter itsAllImportsFileFilter = new AllImportsFileFilter();

	@Override
	public Map<String, IImporter> getImporters() {
		Map<String, IImporter> importers = new TreeMap<String, IImporter>();
		for (IImporter importer : itsServiceManager.getServices(IImporter.SERVICE_NAME, IImporter.class)) {
			// Two importers with the same id: the later one from the service list replaces the
			// earlier.
			importers.put(importer.getID(), importer);
		}
		return importers;
	}

	@Override
	public FileFilter getAllImportsFileFilter() {
		return itsAllImportsFileFilter;
	}
}
