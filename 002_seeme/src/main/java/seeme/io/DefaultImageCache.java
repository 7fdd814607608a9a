package seeme.io;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import seeme.commons.IImageCache;

/**
 * The image cache of the context (bean "imageCache"): each image a link preview shows is read once
 * from its file or URL and then kept.
 */
public class DefaultImageCache implements IImageCache {

	/**
	 * Log4j logger of this class; a failed read is logged at warn level and the call answers null.
	 */
	private static final Logger LOGGER = Logger.getLogger(DefaultImageCache.class);

	private final Map<String, Image> itsImages = new HashMap<String, Image>();

	@Override
	public synchronized Image getFromImageCache(String aUrl) {
		Image image = itsImages.get(aUrl);
		// A read that failed is not stored, so the next call for the same key tries the file or
		// URL again.
		if (image == null) {
			try {
				File file = new File(aUrl);
				// A key naming an existing file is read from disk and anything else as a URL; a
				// malformed URL is an IOException too, logged and answered with null.
				image = file.isFile() ? ImageIO.read(file) : ImageIO.read(new URL(aUrl));
			} catch (IOException e) {
				LOGGER.warn("image not readable: " + aUrl + ": " + e);
			}
			// ImageIO answers null when no reader takes the data; such a null is never kept.
			if (image != null) {
				itsImages.put(aUrl, image);
			}
		}
		return image;
	}
}
