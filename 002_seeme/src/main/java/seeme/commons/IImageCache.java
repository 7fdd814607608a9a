package seeme.commons;

import java.awt.Image;

/**
 * Cache of the images that link previews show, so each image is loaded only once. Registered in
 * the context as "imageCache".
 */
public interface IImageCache {

	/**
	 * Returns the image at the given location, loading it into the cache on first use.
	 * 
	 * @param aUrl location of the image (file path or URL)
	 * @return the image, or null if it cannot be loaded
	 */
	Image getFromImageCache(String aUrl);
}
