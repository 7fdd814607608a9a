package seeme.io.som;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

import seeme.commons.io.SeeMeFileFilter;
import seeme.commons.io.export.ExportException;
import seeme.commons.io.export.IExportOptions;
import seeme.commons.io.export.IImportOptions;
import seeme.commons.io.export.ImportException;
import seeme.commons.model.IModel;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.gui.SeeMeModel;
import seeme.io.export.IExportOptionsPanel;
import seeme.io.export.IImportOptionsPanel;
import seeme.io.export.ITransporter;
import seeme.io.export.InvalidModelException;
import seeme.model.structure.Model;

/**
 * The .som format (id "som"): the model as XML, saved and opened again by this one transporter.
 * It is registered as exporter and as importer. The document's root {@code som} holds the model's
 * settings, its dividers ({@code mDivider}) and its element tree; comments are {@code mComment}
 * elements with their {@code nosetip}; see {@link SOMWriter} for the names.
 */
public class SOMTransporter implements ITransporter {

	private static final Logger LOGGER = Logger.getLogger(SOMTransporter.class);

	public static final String ID = "som";

	public static final String CONTENT_TYPE = "text/xml";

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getName() {
		return SeeMeResourceGrabber.getText("som.name");
	}

	@Override
	public String getDescription() {
		return SeeMeResourceGrabber.getText("som.description");
	}

	@Override
	public SeeMeFileFilter getFileFilter() {
		return SeeMeFileFilter.SOM;
	}

	@Override
	public String getContentType() {
		return CONTENT_TYPE;
	}

	/**
	 * The .som file is the model itself: none of the image options apply.
	 */
	@Override
	public void adjustOptions(IExportOptionsPanel aPanel) {
		aPanel.adjustOptions(false, false, false, false);
	}

	/**
	 * Reading a .som file takes no options, so the open dialog's panel stays as it is.
	 */
	@Override
	public void adjustOptions(IImportOptionsPanel aPanel) {
		// Only logs; nothing on the panel is changed.
		LOGGER.debug("no import options for " + ID);
	}

	/**
	 * Writes the model as XML; the stream is flushed, not closed.
	 * 
	 * @throws InvalidModelException if the model is not an editor model
	 */
	@Override
	public void export(IModel aModel, OutputStream anOut, IExportOptions anOptions, URL aTargetUrl)
			throws ExportException, IOException {
		// Only the editor's own Model type can be written.
		if (!(aModel instanceof Model)) {
			throw new InvalidModelException("not an sms model");
		}
		try {
			new SOMWriter((Model) aModel).write(anOut);
		} catch (ParserConfigurationException | TransformerException e) {
			throw new ExportException(SeeMeResourceGrabber.getText("exportexception.io"), e);
		}
		// Flushed so that buffered output reaches the stream, which the caller still owns and
		// closes.
		anOut.flush();
	}

	/**
	 * Reads a model written by {@link #export}; the stream is not closed.
	 * 
	 * @throws ImportException if the stream holds no readable .som document
	 */
	@Override
	public SeeMeModel read(InputStream anIn, IImportOptions anOptions, URL aSourceUrl)
			throws ImportException, IOException {
		try {
			// A new reader is made for each read, because a reader keeps its lookups from one
			// document.
			return new SOMReader().read(anIn);
		} catch (ParserConfigurationException | SAXException | IllegalArgumentException e) {
			throw new ImportException(SeeMeResourceGrabber.getText("som.error", e.getMessage()), e);
		}
	}
}
