/*
 * Renders a model to an image and encodes it as GIF onto the caller's stream. It also reports
 * fixed name, ID, content type, description and file filter values for this format. Each export
 * call renders and encodes on its own, and no state is kept between calls.
 */
package seeme.io.export.impl;

import java.awt.AWTException;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import seeme.commons.io.SeeMeFileFilter;
import seeme.commons.io.export.ExportException;
import seeme.commons.io.export.IExportOptions;
import seeme.commons.model.IModel;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.io.export.IExportOptionsPanel;

public class GIFExporter extends AbstractExporterBase {

	public static final String contentType = "image/gif";
	public static final String ID = "gif";



	public GIFExporter() {
		super();
	}

	@Override
    public SeeMeFileFilter getFileFilter() {
		return SeeMeFileFilter.GIF;
	}

	@Override
    public String getName() {
		return "GIF";
	}

	/**
	 * Passes the same flags as the PNG and Image I/O based exporters, except the second, which is
	 * false here.
	 */
	@Override
    public void adjustOptions(IExportOptionsPanel aOptions) {
		aOptions.adjustOptions(true, false, false, true);
	}

	@Override
    public void export(IModel model, OutputStream aOut, IExportOptions aOptions,
			URL aTargetURL) throws ExportException, IOException {
		BufferedImage image = ExporterUtils.renderModel(model, aOptions);

		try {
			// Constructing the encoder can throw AWTException, which is wrapped with a localized
			// message; IOExceptions from write pass through unchanged.
			GIFEncoder gifEncoder = new GIFEncoder(image);
			gifEncoder.write(aOut);
			aOut.flush();
		} catch (AWTException awtex) {
			throw new ExportException(SeeMeResourceGrabber.getText("exportexception.awt"), awtex);
		} finally {
			// Releases the rendered image's resources whether encoding succeeded or failed.
			image.flush();
		}

	}

	@Override
    public String getDescription() {
		return "Graphics Interchange Format";
	}

	
	@Override
    public String getID() {
		return ID;
	}

	@Override
    public String getContentType() {
		return contentType;
	}

	

}
