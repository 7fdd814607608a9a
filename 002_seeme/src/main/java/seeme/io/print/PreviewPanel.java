/*
 * Swing component that draws a print preview of a PrinterDocument. initialize stores the document,
 * model, format and print zoom, and paintComponent does nothing until a model is set. Each page is
 * drawn at previewZoom with GAP_SIZE pixels between pages: a gap-wide cell, the paper, the white
 * imageable area, the clipped part of the model, the layers, and the decorations from
 * ModelAnalyzer. In selective mode, clicks toggle a page's printed flag and the chosen pages get a
 * blue cell. paintComponent, getPageAt and getPreferredSize all use the same grid geometry, so a
 * change to one needs the same change in the others.
 */
package seeme.io.print;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

import seeme.canvas.LayerManager;
import seeme.canvas.tools.Transformation;
import seeme.commons.model.IModel;
import seeme.commons.profile.IProfile;
import seeme.system.SeeMeContextFactory;

public class PreviewPanel extends JComponent {
	private static final long serialVersionUID = 6576675857838379966L;

	private static final Logger LOGGER = Logger.getLogger(PreviewPanel.class);

	/**
	 * Pale yellow marks the paper outside the imageable area.
	 */
	private static final Color PAGE_COLOR = new Color(0xFF, 0xFF, 0xC8);

	private static final Color USEABLE_COLOR = Color.WHITE;

	private static final Color SELECTED_BORDER_COLOR = Color.BLUE;

	/**
	 * Gap between pages in preview pixels; it is not scaled by the zoom.
	 */
	public static final int GAP_SIZE = 7;

	/** Zoom of the preview, set via setInternalZoomFactor. */
	private double previewZoom = 0.25;

	/**
	 * Multiplied by previewZoom to get the model-to-preview scale.
	 */
	private double itsPrintZoom = 1d;

	/**
	 * When true, clicks choose pages; when false, every page is shown as printed.
	 */
	private boolean selectivePages;

	private PageFormat itsFormat;

	private PrinterDocument itsPrinterDocument;

	private IModel itsModel;

	public PreviewPanel() {
		// Both events are forwarded to the overridable methods of the panel.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				PreviewPanel.this.mouseClicked(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				PreviewPanel.this.mouseReleased();
			}
		});
		LOGGER.debug("created.");
	}

	public void initialize(PrinterDocument aPrinterDocument, IModel aModel,
			PageFormat aFormat, double aPrintZoom) {
		itsPrinterDocument = aPrinterDocument;
		itsModel = aModel;
		itsFormat = aFormat;
		itsPrintZoom = aPrintZoom;
		setSize(aPrinterDocument.getDimension());
		repaint();
	}

	@Override
	protected void paintComponent(Graphics graphics) {

		if (itsModel == null) {
			// no model to be printed
			return;
		}

		// Casting to int keeps whole pixels: an imageable height of 648 at 0.25 gives 162.
		double pageImageableHeight = (int) (previewZoom * itsFormat
				.getImageableHeight());
		double pageImageableWidth = (int) (previewZoom * itsFormat
				.getImageableWidth());
		double pageHeight = (int) (previewZoom * itsFormat.getHeight());
		double pageWidth = (int) (previewZoom * itsFormat.getWidth());
		double pageImageableX = (int) (previewZoom * itsFormat.getImageableX());
		double pageImageableY = (int) (previewZoom * itsFormat.getImageableY());

		double xgap = GAP_SIZE;
		double ygap = GAP_SIZE;

		// Clears only the visible part; pages outside the clip are skipped below.
		Rectangle r = getVisibleRect();
		graphics.setColor(getBackground());
		graphics.fillRect((int) r.getX(), (int) r.getY(), (int) r.getWidth(),
				(int) r.getHeight());

		Graphics2D g2D = (Graphics2D) graphics;
		Transformation transformation = new Transformation();
		// Example: print zoom 1 and preview zoom 0.25 give 0.25 preview pixels per model unit.
		double z = itsPrintZoom * previewZoom;
		transformation.setZoom(z);
		PrinterPage page;
		Point2D.Double origin;

		for (int x = 0; x < itsPrinterDocument.getPages().length; x++) {
			for (int y = 0; y < itsPrinterDocument.getPages()[x].length; y++) {
				page = itsPrinterDocument.getPages()[x][y];
				// The cell simplifies to x*(pageWidth+gap)+1 with a width of pageWidth+gap-1. For
				// pageWidth 153 and x 2, it starts at 321 and is 159 wide, matching getPageAt.
				Rectangle2D.Double pg = new Rectangle2D.Double(3.0 + x
						* pageWidth + x * xgap - 3 + 1, 3.0 + y * pageHeight
						+ y * ygap - 3 + 1, pageWidth + xgap - 1, pageHeight
						+ ygap - 1);
				if (g2D.hitClip((int) pg.x, (int) pg.y, (int) pg.width,
						(int) pg.height)) {

					// In selective mode, only pages marked printed get the blue cell; in the other
					// mode, every page gets the lighter one.
					if (selectivePages) {
						if (page.isPrinted()) {
							g2D.setPaint(SELECTED_BORDER_COLOR);
							g2D.fill(new Rectangle2D.Double(3.0 + x
									* pageWidth + x * GAP_SIZE - 3 + 1, 3.0 + y
									* pageHeight + y * GAP_SIZE - 3 + 1, pageWidth
									+ xgap - 1, pageHeight + ygap - 1));
						}
					} else {
						// Background-color
						g2D.setPaint(new Color(140, 140, 255));
						g2D.fill(new Rectangle2D.Double(3.0 + x * pageWidth
								+ x * GAP_SIZE - 3 + 1, 3.0 + y * pageHeight + y
								* GAP_SIZE - 3 + 1, pageWidth + xgap - 1, pageHeight
								+ ygap - 1));
					}

					// draw the Page
					g2D.setPaint(PAGE_COLOR);
					g2D.fill(new Rectangle2D.Double(3.0 + x * pageWidth + x
							* GAP_SIZE, 3.0 + y * pageHeight + y * GAP_SIZE, pageWidth,
							pageHeight));

					g2D.setPaint(USEABLE_COLOR);

					g2D.fill(new Rectangle2D.Double(3.0 + x * pageWidth + x
							* GAP_SIZE + pageImageableX, 3.0 + y * pageHeight + y
							* GAP_SIZE + pageImageableY, pageImageableWidth,
							pageImageableHeight));

					// draw the corresponding Part of the model
					Graphics2D gModel = (Graphics2D) g2D.create(
							(int) (3.0 + x * pageWidth + x * GAP_SIZE + pageImageableX),
							(int) (3.0 + y * pageHeight + y * GAP_SIZE + pageImageableY),
							(int) pageImageableWidth,
							(int) pageImageableHeight);
					// The offset per page is the imageable size divided by z, which equals the
					// printed page size in model units. With z 0.25, 112 preview pixels mean 448
					// model units per column.
					origin = new Point2D.Double(itsPrinterDocument.getOrigin()
							.getX()
							+ pageImageableWidth * x / z, itsPrinterDocument
							.getOrigin().getY()
							+ pageImageableHeight * y / z);
					transformation.setOrigin(origin);
					itsModel.draw(gModel, transformation, getProfile(),
							new Rectangle(0, 0, (int) pageImageableWidth,
									(int) pageImageableHeight));

					// Layers are drawn only when a layer manager exists.
					LayerManager layerManager = SeeMeContextFactory
							.getContext().getLayerManager();
					if (layerManager != null) {
						layerManager.printLayers(gModel, transformation);
					}
					ModelAnalyzer.paintDecorationModel(itsModel, gModel,
							transformation, getOptions());
					// Translated to the imageable top-left, because paintDecorationPaper draws
					// from 0,0; gArea then clips to that area.
					Graphics2D gPaper = (Graphics2D) g2D.create();
					gPaper.translate(3.0 + x * pageWidth + x * GAP_SIZE
							+ pageImageableX, 3.0 + y * pageHeight + y * GAP_SIZE
							+ pageImageableY);
					Graphics2D gArea = (Graphics2D) gPaper.create(0, 0,
							(int) pageImageableWidth,
							(int) pageImageableHeight);
					// previewZoom is passed instead of z, so footer and watermark keep their paper
					// size whatever the print zoom is.
					ModelAnalyzer.paintDecorationPaper(itsModel,
							gArea,
							previewZoom,
							itsPrinterDocument.getPages()[x][y].getFormat(),
							x,
							y,
							itsPrinterDocument, getOptions());

					// draw page border
					g2D.setPaint(Color.GRAY);
					g2D.draw(new Rectangle2D.Double(3.0 + x * pageWidth + x
							* GAP_SIZE, 3.0 + y * pageHeight + y * GAP_SIZE, pageWidth,
							pageHeight));
					// Darker lines one pixel to the right and below give each page a shadow.
					g2D.setPaint(Color.GRAY.darker());
					g2D.draw(new Line2D.Double(3.0 + x * pageWidth + x * GAP_SIZE
							+ pageWidth + 1, 3.0 + y * pageHeight + y * GAP_SIZE
							+ 1, 3.0 + x * pageWidth + x * GAP_SIZE + pageWidth + 1,
							3.0 + y * pageHeight + y * GAP_SIZE + 1 + pageHeight));
					g2D.draw(new Line2D.Double(3.0 + x * pageWidth + x * GAP_SIZE
							+ 1, 3.0 + y * pageHeight + y * GAP_SIZE + 1
							+ pageHeight, 3.0 + x * pageWidth + x * GAP_SIZE
							+ pageWidth + 1, 3.0 + y * pageHeight + y * GAP_SIZE
							+ 1 + pageHeight));

					// clean up
					gArea.dispose();
					gPaper.dispose();
					gModel.dispose();
				}
			}
		}
	}

	/**
	 * The print profile with selection removed; a new one is made on each call, which means for
	 * each page at every paint.
	 */
	protected IProfile getProfile() {
		return SeeMeContextFactory.getContext().getProfileManager()
				.createUnselectedProfile(
						SeeMeContextFactory.getContext().getProfileManager()
								.getPrintProfile());
	}

	/**
	 * Overridable hook; by default it uses the shared options of ModelAnalyzer.
	 */
	protected IPrintOptions getOptions() {
		return ModelAnalyzer.getOptions();
	}

	protected void mouseClicked(MouseEvent e) {
		// Clicks have no effect unless pages are being chosen.
		if (!selectivePages)
			return;
		PrinterPage p = getPageAt(e.getPoint());
		if (p != null) {
			// Each click flips the flag, so clicking twice undoes the choice.
			p.setPrinted(!p.isPrinted());
			repaint();
		}
	}

	/**
	 * Unlike setSelectivePages, this does not repaint; the new zoom applies at the next paint.
	 */
	void setInternalZoomFactor(double newInternalZoomFactor) {
		previewZoom = newInternalZoomFactor;
	}

	protected void mouseReleased() {
		if (!selectivePages)
			return;
		repaint();
	}

	@Override
	public Dimension getPreferredSize() {
		// Before initialize, the default size of the component is used.
		if (itsPrinterDocument == null || itsPrinterDocument.getDimension() == null) {
			return super.getPreferredSize();
		}
		int pageHeight = (int) (previewZoom * itsFormat.getHeight());
		int pageWidth = (int) (previewZoom * itsFormat.getWidth());

		Dimension d = itsPrinterDocument.getDimension();
		// Example: 3 columns of 153-pixel pages give 3 * (153 + 7) = 480.
		return new Dimension(d.width * (pageWidth + GAP_SIZE), d.height
				* (pageHeight + GAP_SIZE));

	}

	/**
	 * Needs itsFormat and itsPrinterDocument from initialize. A point on the one-pixel seam
	 * between cells, or outside the grid, gives null.
	 */
	private PrinterPage getPageAt(Point d) {
		int pageHeight = (int) (previewZoom * itsFormat.getHeight());
		int pageWidth = (int) (previewZoom * itsFormat.getWidth());

		for (int x = 0; x < itsPrinterDocument.getPages().length; x++) {
			for (int y = 0; y < itsPrinterDocument.getPages()[x].length; y++) {

				Rectangle r = new Rectangle(3 + x * pageWidth + x * GAP_SIZE - 3
						+ 1, 3 + y * pageHeight + y * GAP_SIZE - 3 + 1,
						pageWidth + GAP_SIZE - 1, pageHeight + GAP_SIZE - 1);
				if (r.contains(d))
					return itsPrinterDocument.getPages()[x][y];

			}
		}

		return null;
	}

	void setSelectivePages(boolean selectivePages) {
		this.selectivePages = selectivePages;
		// Repaints so the highlighting matches the new mode.
		repaint();
	}

}
