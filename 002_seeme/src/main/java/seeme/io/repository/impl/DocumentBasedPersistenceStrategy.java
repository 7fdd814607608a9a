package seeme.io.repository.impl;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

import seeme.canvas.MainView;
import seeme.commons.Toolbox;
import seeme.commons.canvas.IView;
import seeme.commons.io.SeeMeFileFilter;
import seeme.commons.io.SeeMeURL;
import seeme.commons.io.export.ExportException;
import seeme.commons.utils.IProgressListener;
import seeme.gui.SeeMeModel;
import seeme.io.export.DefaultExportOptions;
import seeme.io.export.IExporter;
import seeme.io.export.impl.ZipArchiveExporter;
import seeme.io.repository.IPersistenceStrategy;
import seeme.io.repository.ISeeMeRepository;
import seeme.model.structure.BasicModel;
import seeme.model.structure.Element;
import seeme.model.structure.Model;
import seeme.system.SeeMeContextFactory;

public class DocumentBasedPersistenceStrategy implements IPersistenceStrategy {
	private static final String EXPORTER_ID_SOM = "som";
	private static final Logger LOGGER = Logger.getLogger(DocumentBasedPersistenceStrategy.class);

	/* (non-Javadoc)
	 * @see seeme.io.repository.IPersistenceStrategy#run(seeme.io.repository.ISeeMeRepository, seeme.commons.io.SeeMeURL, seeme.gui.SeeMeModel, seeme.commons.utils.IProgressListener, java.lang.String)
	 */
	@Override
	public IOException run(ISeeMeRepository aRepository, SeeMeURL aSeeMeUrl, SeeMeModel aCme,
			IProgressListener aProgressListener, String aFormat) throws IOException {
		
		Model model = aCme.getModel();
		// The selection is captured before saving and restored at the end.
		List<Element> selectedElements = model.getAllSelectedElements();

		SeeMeURL newURL = null;
		if (null != aProgressListener) {
			aProgressListener.initProgress();
		}
		// retrieving the file for aSeeMeUrl
		File file = null;
		// The file from newFile is set as the template file before saving, and its name is used
		// for the model name.
		file = aRepository.newFile(aSeeMeUrl, null);
		aSeeMeUrl.setTemplateFile(file);

		if (!BasicModel.autosave)
			model.setName(file.getName());
		IView mainView = model.getView(MainView.class);
		if (mainView != null)
			model.setStoredScreenPosition(mainView);
		// on autosave a .cme target is written to the corresponding .som location instead
		if (BasicModel.autosave && aSeeMeUrl.getAbsolutePath().endsWith("cme")) {
			SeeMeURL autosaveURL = SeeMeURL.newInstance(aSeeMeUrl.getAbsolutePath().replace(".cme", ".som"),
					aSeeMeUrl.getRepositoryId(), aSeeMeUrl.getTemplateFile());
			newURL = aRepository.saveModel(autosaveURL, model, aFormat);
		} else
			newURL = aRepository.saveModel(aSeeMeUrl, model, aFormat);

		LOGGER.debug("model saved (1/3)");

		// Autosave leaves the dirty flag, the saved state and the URL unchanged, so the model
		// still counts as unsaved.
		if (!BasicModel.autosave) {
			aCme.setDirty(false);
			aCme.setEverSaved(true);
			aCme.setSeeMeURL(newURL);
		}

		if (null != aProgressListener) {
			aProgressListener.setProgressStep(20);
		}

		SeeMeFileFilter assumed = SeeMeFileFilter.CME;

		IOException retException = null;

		// The .som and the snapshot images beside the model, when its properties ask for them;
		// a failure there is only reported, the model itself is saved.
		try {
			if (aCme.isSaveWithSom()) {
				writeSOM(aRepository, aProgressListener, model, newURL, assumed);
			}
			LOGGER.debug("model saved (2/3)");
			if (aCme.isSaveWithSnapshotImages()) {
				writeArchive(aRepository, aProgressListener, model, newURL, assumed);
			}
		} catch (ExportException e) {
			retException = new IOException(e.getMessage(), e);
		} catch (IOException e) {
			retException = e;
		}
		LOGGER.debug("model saved (3/3)");
		if (null != file)
			if (!BasicModel.autosave)
			aCme.setName(file.getName());
		if (null != aProgressListener) {
			aProgressListener.setProgressStep(100);
		}
		// re-selecting the selected elements
		model.setSelectedElements(selectedElements);
		return retException;
	}

	/**
	 * Creates a SOM file for the URL given and the given model.
	 */
	private void writeSOM(ISeeMeRepository aRepository, IProgressListener aProgressListener, Model model,
			SeeMeURL newURL, SeeMeFileFilter assumed) throws ExportException, IOException {
		OutputStream fout = null;
		try {
			IExporter somExporter = getSOMExporter();
			SeeMeFileFilter fileFilter = somExporter.getFileFilter();
			SeeMeURL somUrl = aRepository.getNeighbor(newURL, fileFilter, assumed);
			if (somUrl != null) {
				// The stream is closed in finally even if export fails. Errors on close are
				// swallowed by closeQuietly.
				fout = aRepository.createOutputStream(somUrl, somExporter.getContentType());
				DefaultExportOptions options = new DefaultExportOptions();
				options.setProgressListener(aProgressListener);
				somExporter.export(model, fout, options, null);
			}
		}
		finally {
			IOUtils.closeQuietly(fout);
		}
	}

	/**
	 * @param aRepository
	 * @param aProgressListener
	 * @param model
	 * @param newURL
	 * @param assumed
	 * @throws IOException 
	 * @throws ExportException 
	 */
	private void writeArchive(ISeeMeRepository aRepository,
			IProgressListener aProgressListener, Model model,
			SeeMeURL newURL, SeeMeFileFilter assumed) throws ExportException, IOException {
		OutputStream fout = null;
		try {
			// TODO Support also other archive types
			IExporter archiveExporter = getZipArchiveExporter();
			SeeMeFileFilter fileFilter = archiveExporter.getFileFilter();
			SeeMeURL zipUrl = aRepository.getNeighbor(newURL, fileFilter, assumed);
			if (zipUrl != null) {
				fout = aRepository.createOutputStream(zipUrl, archiveExporter.getContentType());
				DefaultExportOptions options = new DefaultExportOptions();
				options.setProgressListener(aProgressListener);
				/*
				 * Models with a shrink manager are cloned and written with a
				 * copied offscreen view attached to the copy.
				 */
				if (model.hasShrinkManager()) {
					Model modelcopy;
					modelcopy = (Model) Toolbox.clone(model);
					IView tempView = ViewUtils.getView(model);
					tempView.setModel(modelcopy);
					modelcopy.addView(tempView);
					archiveExporter.export(modelcopy, fout, options, null);
				} else
					archiveExporter.export(model, fout, options, null);
			}
		}
		finally {
			IOUtils.closeQuietly(fout);
		}
	}
	
	/**
	 * Necessary for a default implementation of a persistence strategy - gets the correct archive exporter
	 * 
	 * @return The archive exporter to be used
	 */
	private IExporter getZipArchiveExporter() {
		return new ZipArchiveExporter();
	}

	/**
	 * Necessary for a default implementation of a persistence strategy - gets the SOM exporter
	 * 
	 * @return The SOM exporter to be used
	 */
	private IExporter getSOMExporter() {
		// Returns null if no exporter is registered under "som".
		return SeeMeContextFactory.getContext().getExportManager().getExporters().get(EXPORTER_ID_SOM);
	}
}
