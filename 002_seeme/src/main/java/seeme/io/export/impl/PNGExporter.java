/*
 * Renders a model and writes it as PNG with the standard Image I/O writer, and reports fixed name,
 * ID, content type, description and file filter values.
 */
package seeme.io.export.impl;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import seeme.commons.io.SeeMeFileFilter;
import seeme.commons.io.export.ExportException;
import seeme.commons.io.export.IExportOptions;
import seeme.commons.model.IModel;
import seeme.io.export.IExportOptionsPanel;

public class PNGExporter extends AbstractExporterBase {

	public static final String contentType = "image/png";
	public static final String ID = "png";



	public PNGExporter() {
		super();
	}

	@Override
    public SeeMeFileFilter getFileFilter() {
		return SeeMeFileFilter.PNG;
	}

	@Override
    public String getName() {
		return "PNG";
	}

	@Override
    public void adjustOptions(IExportOptionsPanel aOptions) {
		// Same flags as the Image I/O based exporters; GIF differs only in the second flag.
		aOptions.adjustOptions(true, true, false, true);
	}

	@Override
    public void export(IModel model, OutputStream aOut, IExportOptions aOptions,
			URL aTargetURL) throws ExportException, IOException {
		BufferedImage image = ExporterUtils.renderModel(model, aOptions);

		// ImageIO.write leaves aOut open; afterwards only the rendered image's resources are
		// released.
		ImageIO.write(image, "PNG", aOut);
		image.flush();

	}

	@Override
    public String getDescription() {
		return "Portable Network Graphics";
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
