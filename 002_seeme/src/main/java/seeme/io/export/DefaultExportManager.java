/*
 * Central export service. It keeps a TreeMap of exporters keyed by ID, built from the service
 * manager's registered exporters. A service listener clears that cache and re-enables or disables
 * the Export action whenever exporters come or go. export resolves the exporter and target file,
 * asks before overwriting, and streams the model into the repository. init must run after
 * injection for the listener and the optional TIFF exporter to be registered.
 */
package seeme.io.export;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.annotation.Resource;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

import seeme.commons.Toolbox;
import seeme.commons.io.SeeMeURL;
import seeme.commons.io.export.ExportException;
import seeme.commons.io.export.IExportOptions;
import seeme.commons.model.IModel;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.gui.SeeMeAction;
import seeme.gui.SeeMeActions;
import seeme.io.OverwriteCallBack;
import seeme.io.export.impl.ExporterUtils;
import seeme.io.export.impl.TIFFExporter;
import seeme.io.repository.IRepositoryManager;
import seeme.io.repository.ISeeMeRepository;
import seeme.system.service.IServiceManager;
import seeme.system.service.ServiceAdapter;
import seeme.system.service.ServiceEvent;

public class DefaultExportManager implements IExportManager {

	private static final Logger LOGGER = Logger
			.getLogger(DefaultExportManager.class);

	private final class UIUpdates_on_ServiceChanges extends
			ServiceAdapter<IExporter> {
		private UIUpdates_on_ServiceChanges() {
			super(IExporter.SERVICE_NAME);
		}

		/**
		 * Setting the cache to null forces getExporters to rebuild it. refreshUI calls
		 * getExporters, so the rebuild happens immediately.
		 */
		protected void serviceChangedFiltered(ServiceEvent<IExporter> aEvent) {
			itsExporters = null;
			refreshUI();
		}

		/**
		 * The Export action is enabled exactly when at least one exporter is registered; a missing
		 * action is ignored.
		 */
		private void refreshUI() {
			SeeMeAction exportAction = SeeMeActions
					.getSeeMeAction("action.Export");
			if (exportAction != null) {
				boolean enabled = getExporters().size() > 0;
				exportAction.setEnabled(enabled);
			}

		}
	}

	/**
	 * Combined chooser filter that accepts any file some exporter's filter accepts; exporters
	 * without a filter are skipped.
	 */
	private final class AllExportsFileFilter extends FileFilter {

		@Override
		public boolean accept(File aFile) {
			for (IExporter exporter : getExporters().values()) {
				if (exporter.getFileFilter() != null
						&& exporter.getFileFilter().accept(aFile)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public String getDescription() {
			// A TreeSet makes the extension list sorted and unique, e.g. exporters for png, pdf
			// and png yield "*.pdf, *.png".
			Set<String> set = new TreeSet<String>();
			for (IExporter exporter : getExporters().values()) {
				if (exporter.getFileFilter() != null
						&& exporter.getFileFilter().getExtension() != null) {
					set.add("*." + exporter.getFileFilter().getExtension());
				}
			}
			String full = StringUtils.join(set, ", ");

			return SeeMeResourceGrabber
					.getText("FileFilterALLFORMATS", new Object[] { full });
		}
	}

	/**
	 * Starts as an empty map and is rebuilt only after a service change resets it to null.
	 */
	private Map<String, IExporter> itsExporters = new TreeMap<String, IExporter>();

	@Resource
	private IRepositoryManager itsRepositoryManager;

	@Resource
	private IServiceManager itsServiceManager;

	private final AllExportsFileFilter itsAllExportsFileFilter = new AllExportsFileFilter();

	public void init() {
		itsServiceManager.addServiceListener(new UIUpdates_on_ServiceChanges());

		/**
		 * Register the TIFF exporter only if the format is available
		 */

		if (ExporterUtils.isFormatAvailableByJAI_IIO("TIFF")) {
			itsServiceManager.registerService(IExporter.SERVICE_NAME, new TIFFExporter(), null);
		}
	}

	@Override
	public Map<String, IExporter> getExporters() {
		if (itsExporters == null) {
			LOGGER.debug("refreshing cached exporters list.");
			Map<String, IExporter> exporters = new TreeMap<String, IExporter>();
			List<IExporter> services = itsServiceManager.getServices(
					IExporter.SERVICE_NAME, IExporter.class);

			for (IExporter iExporter : services) {
				// Exporters sharing an ID overwrite each other, so the last one in the service
				// list wins.
				exporters.put(iExporter.getID(), iExporter);
			}
			itsExporters = exporters;
		}
		return itsExporters;
	}

	@Override
	public boolean export(IModel aModel, SeeMeURL aSeeMeUrl,
			IExportOptions options, OverwriteCallBack aOverwriteCallback)
			throws ExportException, IOException {
		// Export does file I/O and may wait on the overwrite callback, so it must run off the
		// Swing event thread.
		Toolbox.validateNonEdt();
		Validate.notNull(aModel, "Parameter 'aModel' must not be null.");
		Validate.notNull(aSeeMeUrl, "Parameter 'aSeeMeUrl' must not be null.");
		Validate.notNull(options, "Parameter 'options' must not be null.");

		ISeeMeRepository repository = itsRepositoryManager
				.getRepositoryById(aSeeMeUrl.getRepositoryId());

		IExporter exporter = getExporters().get(options.getExporterID());

		// An unknown exporter ID is an ExportException, reported before any file is touched.
		if (exporter == null) {
			throw new ExportException(SeeMeResourceGrabber.getText(
					"exportexception.unknown-type", new Object[] { options.getExporterID() }));
		}

		File base = itsRepositoryManager.getFile(aSeeMeUrl);
		File file = repository.newFile(aSeeMeUrl, base);

		// A declined or cancelled overwrite returns false without writing; true means the exporter
		// completed.
		if (file.exists()) {
			try {
				if (!aOverwriteCallback.overwrite(file)) {
					return false;
				}
			} catch (OverwriteCallBack.Canceled cancel) {
				return false;
			}
		}
		OutputStream out = null;
		try {
			out = repository.createOutputStream(aSeeMeUrl,
					exporter.getContentType());
			// The exporter receives no target URL here; the stream is closed quietly even when
			// export throws.
			exporter.export(aModel, out, options, null);
			
			return true;
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	@Override
	public FileFilter getAllExportsFileFilter() {
		return itsAllExportsFileFilter;
	}

}
