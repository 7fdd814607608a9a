package seeme.io.export.impl;

import java.awt.AWTException;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes an image as GIF through the JDK's ImageIO GIF writer (which reduces the colours to a
 * palette).
 */
public class GIFEncoder {

	private final BufferedImage itsImage;

	/**
	 * @param anImage the image; one that is not a BufferedImage is drawn into one
	 * @throws AWTException if the image has no size yet (not loaded)
	 */
	public GIFEncoder(Image anImage) throws AWTException {
		int width = anImage.getWidth(null);
		int height = anImage.getHeight(null);
		// getWidth(null) and getHeight(null) answer -1 while the size is not known yet, e.g. for
		// an image still loading.
		if (width <= 0 || height <= 0) {
			throw new AWTException("The image has no size: " + width + "x" + height);
		}
		if (anImage instanceof BufferedImage) {
			itsImage = (BufferedImage) anImage;
		} else {
			// ARGB keeps any transparency of the source for the writer.
			itsImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = itsImage.createGraphics();
			g.drawImage(anImage, 0, 0, null);
			g.dispose();
		}
	}

	/**
	 * Writes the GIF; the stream is flushed, not closed.
	 */
	public void write(OutputStream anOut) throws IOException {
		// ImageIO.write answers false instead of throwing when no writer takes the image, so that
		// case is turned into an IOException.
		if (!ImageIO.write(itsImage, "gif", anOut)) {
			throw new IOException("No GIF writer is installed.");
		}
		anOut.flush();
	}
}
