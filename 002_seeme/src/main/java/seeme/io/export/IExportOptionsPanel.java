package seeme.io.export;

/**
 * The options part of the export dialog. Each exporter enables the options that apply to its
 * format.
 */
public interface IExportOptionsPanel {

	/**
	 * @param aZoom whether the zoom applies
	 * @param aBackground whether the background colour applies
	 * @param aTransparent whether a transparent background applies
	 * @param aBorder whether the border around the model applies
	 */
	void adjustOptions(boolean aZoom, boolean aBackground, boolean aTransparent, boolean aBorder);
}
