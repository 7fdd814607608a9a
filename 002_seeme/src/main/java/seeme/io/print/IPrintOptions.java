package seeme.io.print;

/**
 * What is printed besides the model: the model centred on the pages, a frame around it, and on
 * each page its number, the file name, the date, cut lines and a watermark.
 */
public interface IPrintOptions {

	/**
	 * Each flag is one check box of the print dialog, stored through SettingsBasedPrintOptions.
	 */
	boolean isPrintCentered();

	boolean isPrintModelborder();

	boolean isPrintNumbers();

	boolean isPrintFilename();

	boolean isPrintDate();

	boolean isPrintCutlines();

	boolean isPrintWatermarkEnabled();

	/**
	 * @return the watermark's text (the watermark manager turns it into an image)
	 */
	String getPrintWatermarkWML();

	/**
	 * @return how transparent the watermark is, from 0 (opaque) to 1 (invisible)
	 */
	float getPrintWatermarkTransparency();
}
