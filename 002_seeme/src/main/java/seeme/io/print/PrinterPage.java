package seeme.io.print;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import seeme.canvas.LayerManager;
import seeme.canvas.tools.Transformation;
import seeme.commons.model.IModel;
import seeme.commons.profile.IProfileManager;
import seeme.system.SeeMeContextFactory;

/**
 * One printer page of a {@link PrinterDocument}: the part of the model at its column and row,
 * printed at the document's zoom with the print profile and the page decorations. A page can be
 * left out of printing ({@link #setPrinted(boolean)}).
 */
public class PrinterPage implements Printable {

	/**
	 * Must not be 0, because the page origin below divides by it.
	 */
	private double itsZoomFactor = 1d;

	private IModel itsModel;

	private PageFormat itsFormat;

	private int itsColumn;

	private int itsRow;

	private boolean itsPrinted = true;

	/**
	 * Must be set before print(), which reads the document's origin.
	 */
	private PrinterDocument itsDocument;

	public void setZoomFactor(double aZoomFactor) {
		itsZoomFactor = aZoomFactor;
	}

	public void setModel(IModel aModel) {
		itsModel = aModel;
	}

	public PageFormat getFormat() {
		return itsFormat;
	}

	public void setFormat(PageFormat aFormat) {
		itsFormat = aFormat;
	}

	/**
	 * @param aColumn the column of the page, from 0
	 * @param aRow the row of the page, from 0
	 */
	public void setIndex(int aColumn, int aRow) {
		itsColumn = aColumn;
		itsRow = aRow;
	}

	public boolean isPrinted() {
		return itsPrinted;
	}

	public void setPrinted(boolean aPrinted) {
		itsPrinted = aPrinted;
	}

	void setDocument(PrinterDocument aDocument) {
		itsDocument = aDocument;
	}

	/**
	 * Prints the page's part of the model into the printable area, then the model frame and the
	 * paper decorations.
	 */
	@Override
	public int print(Graphics aGraphics, PageFormat aFormat, int aPageIndex) {
		// Drawing goes to a copy of the printer graphics, so the translation and clips below never
		// reach the caller's graphics. The finally block disposes the copy even when drawing
		// throws.
		Graphics2D g = (Graphics2D) aGraphics.create();
		try {
			g.translate(aFormat.getImageableX(), aFormat.getImageableY());
			int width = (int) aFormat.getImageableWidth();
			int height = (int) aFormat.getImageableHeight();
			// The model is clipped to the imageable area in its own copy. That copy is disposed
			// before the paper decorations get a fresh one.
			Graphics2D gModel = (Graphics2D) g.create(0, 0, width, height);
			Transformation transformation = new Transformation();
			transformation.setZoom(itsZoomFactor);
			// Each page shows the next imageable-sized slice of the model, in model units. For
			// example, an imageable width of 500, zoom 2 and column 3 shift the origin by 500 * 3
			// / 2 = 750.
			transformation.setOrigin(new Point2D.Double(
					itsDocument.getOrigin().getX() + aFormat.getImageableWidth() * itsColumn / itsZoomFactor,
					itsDocument.getOrigin().getY() + aFormat.getImageableHeight() * itsRow / itsZoomFactor));
			IProfileManager profileManager = SeeMeContextFactory.getContext().getProfileManager();
			itsModel.draw(gModel, transformation,
					profileManager.createUnselectedProfile(profileManager.getPrintProfile()),
					new Rectangle(0, 0, width, height));
			LayerManager layerManager = SeeMeContextFactory.getContext().getLayerManager();
			if (layerManager != null) {
				layerManager.printLayers(gModel, transformation);
			}
			ModelAnalyzer.paintDecorationModel(itsModel, gModel, transformation, ModelAnalyzer.getOptions());
			gModel.dispose();
			Graphics2D gPaper = (Graphics2D) g.create(0, 0, width, height);
			// Decorations are drawn at factor 1, in paper units, not with the model's zoom.
			ModelAnalyzer.paintDecorationPaper(itsModel, gPaper, 1d, aFormat, itsColumn, itsRow, itsDocument,
					ModelAnalyzer.getOptions());
			gPaper.dispose();
		} finally {
			g.dispose();
		}
		// The page index is not checked; every call reports an existing page.
		return PAGE_EXISTS;
	}
}
