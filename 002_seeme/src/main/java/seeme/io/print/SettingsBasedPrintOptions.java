package seeme.io.print;

import seeme.system.SeeMeContextFactory;
import seeme.system.settings.SettingsStore;

/**
 * Print options kept in the user's settings (node "Print" of the base settings), so that the print
 * dialog's choices hold for the next time. Each getter reads the settings anew.
 */
public class SettingsBasedPrintOptions implements IPrintOptions {

	/**
	 * These are the keys under the "Print" node. Renaming one drops the choice users have stored
	 * under the old key.
	 */
	static final String CENTERED = "centered";
	static final String MODELBORDER = "modelBorder";
	static final String NUMBERS = "numbers";
	static final String FILENAME = "filename";
	static final String DATE = "date";
	static final String CUTLINES = "cutlines";
	static final String WATERMARK = "watermark";
	static final String WATERMARK_WML = "watermarkText";
	static final String WATERMARK_TRANSPARENCY = "watermarkTransparency";

	private SettingsStore node() {
		return SeeMeContextFactory.getContext().getSeeMeSettings().getBasePrefs().node("Print");
	}

	@Override
	public boolean isPrintCentered() {
		return node().getBoolean(CENTERED, true);
	}

	@Override
	public boolean isPrintModelborder() {
		return node().getBoolean(MODELBORDER, false);
	}

	@Override
	public boolean isPrintNumbers() {
		return node().getBoolean(NUMBERS, true);
	}

	@Override
	public boolean isPrintFilename() {
		return node().getBoolean(FILENAME, true);
	}

	@Override
	public boolean isPrintDate() {
		return node().getBoolean(DATE, true);
	}

	@Override
	public boolean isPrintCutlines() {
		return node().getBoolean(CUTLINES, false);
	}

	@Override
	public boolean isPrintWatermarkEnabled() {
		return node().getBoolean(WATERMARK, false);
	}

	@Override
	public String getPrintWatermarkWML() {
		// The watermark text is empty until one has been stored.
		return node().get(WATERMARK_WML, "");
	}

	@Override
	public float getPrintWatermarkTransparency() {
		// A half-transparent watermark is used until a value has been stored.
		return node().getFloat(WATERMARK_TRANSPARENCY, 0.5f);
	}

	/**
	 * Stores a yes/no option under its key (one of the constants of this class).
	 */
	void setOption(String aKey, boolean aValue) {
		node().putBoolean(aKey, aValue);
	}

	void setPrintWatermarkWML(String aWML) {
		node().put(WATERMARK_WML, aWML);
	}

	void setPrintWatermarkTransparency(float aTransparency) {
		node().putFloat(WATERMARK_TRANSPARENCY, aTransparency);
	}
}
