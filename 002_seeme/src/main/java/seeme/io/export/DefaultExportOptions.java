package seeme.io.export;

import java.awt.Color;

import seeme.commons.io.export.IExportOptions;
import seeme.commons.utils.IProgressListener;

/**
 * Export options set in code or by the export dialog: the exporter, the zoom the model is drawn
 * at, its background colour (or a transparent background) and the border around the model.
 */
public class DefaultExportOptions implements IExportOptions {

	/**
	 * Null until set.
	 */
	private String itsExporterID;

	private IProgressListener itsProgressListener;

	/**
	 * Starts at 100%; ExporterUtils.renderModel rejects a zoom that is not above zero.
	 */
	private double itsZoom = 1.0;

	/**
	 * Only used while itsTransparent is false.
	 */
	private Color itsBackground = Color.WHITE;

	/**
	 * Off by default; when on, renderModel draws into an ARGB image and skips the fill.
	 */
	private boolean itsTransparent;

	/**
	 * Added on every side: border 10 at zoom 2 makes a model 100 units wide 220 pixels wide.
	 */
	private int itsBorder = IExportManager.BORDER;

	@Override
	public String getExporterID() {
		return itsExporterID;
	}

	public void setExporterID(String anExporterID) {
		itsExporterID = anExporterID;
	}

	@Override
	public IProgressListener getProgressListener() {
		return itsProgressListener;
	}

	public void setProgressListener(IProgressListener aProgressListener) {
		itsProgressListener = aProgressListener;
	}

	/**
	 * @return the zoom factor the model is drawn at, 1.0 for 100%
	 */
	public double getZoom() {
		return itsZoom;
	}

	public void setZoom(double aZoom) {
		itsZoom = aZoom;
	}

	/**
	 * @return the colour behind the model when the background is not transparent
	 */
	public Color getBackground() {
		return itsBackground;
	}

	public void setBackground(Color aBackground) {
		itsBackground = aBackground;
	}

	/**
	 * @return true for a transparent background instead of a white one
	 */
	public boolean isTransparent() {
		return itsTransparent;
	}

	public void setTransparent(boolean aTransparent) {
		itsTransparent = aTransparent;
	}

	/**
	 * @return the empty space around the model in pixels
	 */
	public int getBorder() {
		return itsBorder;
	}

	public void setBorder(int aBorder) {
		itsBorder = aBorder;
	}
}
