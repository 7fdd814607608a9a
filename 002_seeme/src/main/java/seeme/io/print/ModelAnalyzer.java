/*
 * Turns a model into a grid of printable pages and paints the extras that go on each page.
 * createPrinterDocument widens the model bounds by BORDER, scales them by the zoom factor, and
 * splits them into columns and rows of the page's imageable size. It records the model-space
 * origin of the first page, optionally shifted so that the model sits centered in the grid.
 * paintDecorationModel draws the frame around the model. paintDecorationPaper draws the footer
 * text, cut lines and watermark, each one only when the IPrintOptions passed in ask for it. The
 * class is static only, and getOptions hands out one shared settings-based options object.
 */
package seeme.io.print;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.text.MessageFormat;
import java.util.Properties;

import org.apache.log4j.Logger;

import seeme.canvas.tools.Transformation;
import seeme.commons.Toolbox;
import seeme.commons.model.IModel;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.system.SeeMeContext;
import seeme.system.SeeMeContextFactory;
import seeme.watermark.IWatermarkManager;

public class ModelAnalyzer {
	/**
	 * One shared instance for the whole program, handed out by getOptions; the field is not final.
	 */
	private static IPrintOptions DEFAULT_OPTIONS = new SettingsBasedPrintOptions();

	static IPrintOptions getOptions() {
		return DEFAULT_OPTIONS;
	}

	private static final Logger LOGGER = Logger.getLogger(ModelAnalyzer.class);

	/**
	 * Margin in model units added on every side of the bounds, both when splitting into pages and
	 * when drawing the frame, so that the two match.
	 */
	public static final double BORDER = 4;

	public static final Color MODEL_FRAME_COLOR = Color.LIGHT_GRAY;

	public static final Color PAPER_TEXT_COLOR = Color.DARK_GRAY;

	private ModelAnalyzer() {
	}

	/**
	 * Splits the model into pages of the given format and returns them as a
	 * PrinterDocument.
	 */
	public static PrinterDocument createPrinterDocument(IModel model,
			PageFormat format, double zoomFactor, IPrintOptions options) {
		double xLinks, xRechts, yOben, yUnten, xDiff, yDiff, h, w;
		int seiten_horizontal, seiten_vertikal;

		// Clears the selection on the model as a side effect before any page is built.
		model.deselectElements();

		Rectangle2D.Double bounds = model.getBounds();
		bounds.height += 2 * BORDER;
		bounds.width += 2 * BORDER;
		bounds.x -= BORDER;
		bounds.y -= BORDER;

		xLinks = zoomFactor * bounds.getX();
		yOben = zoomFactor * bounds.getY();

		xRechts = zoomFactor * (bounds.getX() + bounds.getWidth());
		yUnten = zoomFactor * (bounds.getY() + bounds.getHeight());

		xDiff = xRechts - xLinks;
		yDiff = yUnten - yOben;

		h = format.getImageableHeight();
		w = format.getImageableWidth();

		// ceil counts a partial page as a whole one: xDiff 1000 and w 451 give 2.2, so 3 columns.
		// A width of 0 gives 0 columns.
		seiten_horizontal = (int) Math.ceil(xDiff / w);
		seiten_vertikal = (int) Math.ceil(yDiff / h);

		PrinterPage[][] result = new PrinterPage[seiten_horizontal][seiten_vertikal];

		double x_offset, y_offset;

		// Example: 3 columns of 451 cover 1353, so 353 is left over; half of it at zoom 2 gives
		// x_offset -88.25 model units, which puts equal blank space on the left and the right.
		if (options.isPrintCentered()) {
			x_offset = -(seiten_horizontal * (format.getImageableWidth()) - xDiff)
					* 0.5 / zoomFactor;
			y_offset = -(seiten_vertikal * (format.getImageableHeight()) - yDiff)
					* 0.5 / zoomFactor;
		} else {
			x_offset = 0.0;
			y_offset = 0.0;
		}

		// Dividing by the zoom converts back to model coordinates; this is the top-left of page
		// [0][0].
		Point2D.Double origin = new Point2D.Double(xLinks / zoomFactor
				+ x_offset, yOben / zoomFactor + y_offset);

		PrinterDocument printerDocument = new PrinterDocument(result, model,
				origin, new Dimension(seiten_horizontal, seiten_vertikal));

		// Pages are appended column by column, with every row of column 0 first.
		for (int column = 0; column < seiten_horizontal; column++) {
			for (int row = 0; row < seiten_vertikal; row++) {
				result[column][row] = new PrinterPage();
				result[column][row].setZoomFactor(zoomFactor);
				result[column][row].setModel(model);
				result[column][row].setFormat(format);
				result[column][row].setIndex(column, row);
				printerDocument.append(result[column][row], format);
			}
		}
		LOGGER.debug("createPrinterDocument (zoom=" + zoomFactor + ": "
				+ printerDocument.toString());
		return printerDocument;
	}

	static void paintDecorationModel(IModel model, Graphics2D g,
			Transformation tr, IPrintOptions options) {
		// Widened the same way as in createPrinterDocument, so the frame lines up with the page
		// grid.
		Rectangle2D.Double rect = model.getBounds();
		rect.x -= BORDER;
		rect.y -= BORDER;
		rect.width += 2 * BORDER;
		rect.height += 2 * BORDER;
		if (options.isPrintModelborder()) {
			g.setPaint(MODEL_FRAME_COLOR);
			g.setStroke(new BasicStroke(1));
			g.draw(tr.toView2D(rect));
		}
	}

	/**
	 * Paints the page decoration: the footer text (page number, file name,
	 * date), the cut lines and the watermark, as set in the options.
	 */
	static void paintDecorationPaper(IModel model, Graphics2D g,
			double viewZoom, PageFormat format, int pos_horizontal,
			int pos_vertikal, PrinterDocument pd, IPrintOptions options) {
		// The parts are joined with " - " only between parts that are actually present.
		StringBuilder text = new StringBuilder();
		SeeMeContext context = SeeMeContextFactory.getContext();

		IWatermarkManager watermarkManager = context.getWatermarkManager();
		if (options.isPrintNumbers()) {
			// print.x and print.y, set below, are available to the placeholders of this resource
			// text.
			text.append(SeeMeResourceGrabber.getText("PrintManager.footer.page"));
		}

		if (options.isPrintFilename()) {
			if (text.length() > 0) {
				text.append(" - ");
			}
			// ${print.name} is filled in by replaceProperties, while {0, date} is left for
			// MessageFormat.
			text.append("${print.name}");
		}

		if (options.isPrintDate()) {
			if (text.length() > 0) {
				text.append(" - ");
			}
			text.append("{0, date}");
		}
		if (text.length() > 0) {
			double bh = format.getImageableHeight();
			Properties properties = new Properties();

			// The name is quoted for the MessageFormat below, so an apostrophe or a brace in it
			// stays as it is.
			properties.setProperty("print.name", model.getName().replace("'", "''").replace("{", "'{'"));
			// Column and row are shown 1-based: page [0][2] gives print.x "1" and print.y "3".
			properties.setProperty("print.x", Integer
					.toString(pos_horizontal + 1));
			properties
					.setProperty("print.y", Integer.toString(pos_vertikal + 1));
			String txt = Toolbox.replaceProperties(text.toString(), properties);
			// Fills {0, date} from the document's date; this second pass is the reason the name
			// had to be quoted.
			txt = MessageFormat.format(txt, pd.getDate());
			g.setPaint(PAPER_TEXT_COLOR);
			// Size and position scale with viewZoom: the font is 10 at zoom 1 and 2.5 in a 0.25
			// preview, with the baseline 5 units above the bottom of the imageable area.
			g.setFont(Font.decode("Dialog").deriveFont(Font.PLAIN,
					(float) (10.0 * viewZoom)));
			g.drawString(txt, (int) (2 * viewZoom),
					(int) ((bh - 5.0) * viewZoom));
		}

		if (options.isPrintCutlines()) {
			// dashed cut lines around the imageable area
			g.setPaint(Color.BLACK);
			g
					.setStroke(new BasicStroke(1.f, BasicStroke.CAP_SQUARE,
							BasicStroke.JOIN_MITER, 1f, new float[] { 2, 2 },
							3));
			// Drawn from 0,0, so g must already have its origin at the top-left of the imageable
			// area.
			g.draw(new Rectangle2D.Double(0, 0,
					format.getImageableWidth() * viewZoom, format
							.getImageableHeight()
							* viewZoom));
		}
		if (options.isPrintWatermarkEnabled()) {
			int gapX = 2;
			int gapY = 15;
			// The image is drawn at half size: a 200x80 watermark appears as 100x40 at x 2, y =
			// imageable height - 15 - 40.
			final int REDUCTION = 2;
			Image watermark = watermarkManager.getImageByWML(options
					.getPrintWatermarkWML(), options
					.getPrintWatermarkTransparency());
			// A copy is used, so the scaling does not leak into the caller's g; it is disposed
			// right after drawing.
			Graphics2D g2 = (Graphics2D) g.create();
			g2.scale(viewZoom, viewZoom);
			g2.drawImage(watermark, gapX, (int) (format.getImageableHeight()
					- gapY - watermark.getHeight(null) / REDUCTION), watermark
					.getWidth(null)
					/ REDUCTION, watermark.getHeight(null) / REDUCTION, null);
			g2.dispose();
		}
	}

}
