package seeme.io;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import seeme.watermark.IWatermarkManager;

/**
 * The watermark manager of the context (bean "watermarkManager"). The WML, as the print options
 * hold it, is the watermark's text; each line of it becomes a line of the image, in large grey
 * letters on a transparent ground.
 */
public class DefaultWatermarkManager implements IWatermarkManager {

	private static final Font FONT = new Font(Font.DIALOG, Font.BOLD, 36);

	private static final Color COLOR = Color.GRAY;

	private static final int PAD = 4;

	@Override
	public Image getImageByWML(String aWML, float aTransparency) {
		// The limit -1 keeps trailing empty lines, so "a\n" gives two lines and the height counts
		// both.
		String[] lines = (aWML == null ? "" : aWML).split("\n", -1);
		// A 1x1 scratch image only supplies the font metrics, since the real size is not known
		// yet.
		Graphics2D measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
		FontMetrics fm = measure.getFontMetrics(FONT);
		measure.dispose();
		// Starting at 1 keeps the image at least 1 + 2 * PAD wide even when every line is empty.
		int width = 1;
		for (String line : lines) {
			width = Math.max(width, fm.stringWidth(line));
		}
		BufferedImage image = new BufferedImage(width + 2 * PAD, lines.length * fm.getHeight() + 2 * PAD,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// The transparency is clamped to 0..1 and turned into an alpha: 0.3 gives 0.7, and 1.7
		// gives 0.
		float alpha = 1f - Math.max(0f, Math.min(1f, aTransparency));
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		g.setFont(FONT);
		g.setColor(COLOR);
		// drawString takes the baseline, so the first line sits one ascent below the top padding.
		int y = PAD + fm.getAscent();
		for (String line : lines) {
			g.drawString(line, PAD, y);
			y += fm.getHeight();
		}
		g.dispose();
		return image;
	}
}
