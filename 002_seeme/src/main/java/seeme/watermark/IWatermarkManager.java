package seeme.watermark;

import java.awt.Image;

/**
 * Makes the watermark images that printing puts on each page.
 */
public interface IWatermarkManager {

	/**
	 * @param aWML
	 *            the description of the watermark, as the print options hold it
	 * @param aTransparency
	 *            how transparent the image is, from 0 (opaque) to 1 (invisible)
	 * @return the watermark image
	 */
	public Image getImageByWML(String aWML, float aTransparency);
}
