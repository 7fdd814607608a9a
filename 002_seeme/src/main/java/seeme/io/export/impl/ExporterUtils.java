package seeme.io.export.impl;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import seeme.canvas.tools.Transformation;
import seeme.commons.io.export.ExportException;
import seeme.commons.io.export.IExportOptions;
import seeme.commons.model.IModel;
import seeme.commons.profile.IProfile;
import seeme.commons.profile.IProfileManager;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.io.export.DefaultExportOptions;
import seeme.system.SeeMeContextFactory;

/**
 * Helpers of the image exporters: drawing a model into an image and asking ImageIO for writers.
 */
public final class ExporterUtils {

	private ExporterUtils() {
	}

	/**
	 * Draws the model with the export profile (without selection) into a new image: the model's
	 * bounds at the options' zoom, with the options' border on each side, on the background colour
	 * or transparent. Options that are not DefaultExportOptions draw at 100% with the default
	 * border on white.
	 * 
	 * @throws ExportException if the zoom is not positive
	 */
	public static BufferedImage renderModel(IModel aModel, IExportOptions anOptions) throws ExportException {
		// Options of another type fall back to the defaults: zoom 1.0, border
		// IExportManager.BORDER, white, not transparent.
		DefaultExportOptions options = anOptions instanceof DefaultExportOptions ? (DefaultExportOptions) anOptions
				: new DefaultExportOptions();
		double zoom = options.getZoom();
		// Written as !(zoom > 0) so that NaN is rejected as well as zero and negative values.
		if (!(zoom > 0)) {
			throw new ExportException(SeeMeResourceGrabber.getText("exportexception.zoom", new Object[] { zoom }));
		}
		int border = options.getBorder();
		Rectangle2D.Double bounds = aModel.getBounds();
		// E.g. width 150.2 at zoom 0.5 with border 10 gives ceil(75.1) + 20 = 96; BufferedImage
		// refuses sizes below 1, hence Math.max.
		int width = Math.max(1, (int) Math.ceil(bounds.width * zoom) + 2 * border);
		int height = Math.max(1, (int) Math.ceil(bounds.height * zoom) + 2 * border);

		BufferedImage image = new BufferedImage(width, height,
				options.isTransparent() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try {
			// An ARGB image starts fully transparent, but an RGB image starts black, so only the
			// opaque one is filled.
			if (!options.isTransparent()) {
				g.setColor(options.getBackground());
				g.fillRect(0, 0, width, height);
			}
			// the model at the zoom, moved so that its bounds start after the border
			Transformation transformation = new Transformation();
			transformation.setZoom(zoom);
			// The border is in pixels and the origin in model units: border 10 at zoom 2 moves the
			// origin 5 units up and left.
			transformation.setOrigin(new Point2D.Double(bounds.x - border / zoom, bounds.y - border / zoom));
			IProfileManager profileManager = SeeMeContextFactory.getContext().getProfileManager();
			// An unselected copy of the export profile keeps selection marks out of the image.
			IProfile profile = profileManager.createUnselectedProfile(profileManager.getExportProfile());
			aModel.draw(g, transformation, profile, null);
		} finally {
			g.dispose();
		}
		return image;
	}

	/**
	 * @param aFormat an ImageIO format name, e.g. "TIFF"
	 * @return true if an ImageIO writer for the format is installed
	 */
	public static boolean isFormatAvailableByJAI_IIO(String aFormat) {
		return ImageIO.getImageWritersByFormatName(aFormat).hasNext();
	}
}
